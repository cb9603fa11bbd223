package IxviNo;

class EmptyPacket extends PacketBase {
}

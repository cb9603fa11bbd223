/*
 * Packet subclass that adds nothing to the OftpPacket it extends.
 */
package IxviNo;

class EmptyPacket extends OftpPacket {
}

package IxviNo;

/*
 * What an OFTP session knows of a virtual file: its description, encryption algorithm and date.
 */
public class OftpVirtualFile {
	private String description = "";
	private int encryptionAlgorithm = 0;
	private String dateTime = "";

	public String getDescription() {
		return description;
	}

	public int getEncryptionAlgorithm() {
		return encryptionAlgorithm;
	}

	public String getDateTime() {
		return dateTime;
	}

	void set(String description, int encryptionAlgorithm, String dateTime) {
		this.description = description;
		this.encryptionAlgorithm = encryptionAlgorithm;
		this.dateTime = dateTime;
	}
}

/*
 * Tracks which blocks of one chunk have arrived, one bit per block, with block i at bit i%8 of
 * byte i/8. FileTransfer sets bits as blocks are written and moves on once hasAllBlocks is true;
 * getMap exposes the raw bytes.
 */
package se.drarezo.flexudp.filetransfer;

public class FileTransferBlockMap {
	private byte[] map;
	private int numBlocks;

	public FileTransferBlockMap(int numBlocks) {
		// Rounds up to whole bytes, e.g. 10 blocks take 2 bytes.
		map = new byte[(numBlocks + 7) / 8];
		this.numBlocks = numBlocks;
	}

	public void set(int blockIndex) {
		int byteIndex = blockIndex / 8;
		int bitIndex = blockIndex % 8;
		map[byteIndex] |= (1 << bitIndex);
	}

	public byte[] getMap() {
		return map;
	}

	public int getNumBlocks() {
		return numBlocks;
	}

	public boolean hasAllBlocks() {
		// A map with zero blocks counts as complete.
		if(map.length == 0) return true;
		for(int i = 0; i < map.length - 1; i++) {
			if(map[i] != (byte)0xFF)
				return false;
		}

		// Unused bits of the last byte are treated as set
		int lastLength = numBlocks - ((map.length - 1) * 8);
		// With 10 blocks, lastLength is 2 and (byte)(0xFF << 2) is 0xFC, so only bits 0 and 1 must
		// be set; when lastLength is 8, the mask becomes 0x00 and all eight bits must be set.
		byte lastByte = (byte) ( (byte) (0xFF << lastLength) | map[map.length - 1]);
		if((lastByte & 0xff) != 0xff) return false;
		return true;
	}

	public int countReceivedBlocks() {
		if(map.length == 0) return 0;
		int res = 0;
		for(int i = 0; i < map.length; i++) {
			res += countSetBits(map[i]);
		}
		return res;
	}

	@Override
	public String toString() {
		return "[" + countReceivedBlocks() + "/" + getNumBlocks() + "]";
	}

	private int countSetBits(byte b1) {
		int count = 0;
		for(int i = 0; i < 8; i++) {
			if( (b1 & 0x1) != 0) count++;
			// The shift sign-extends, but only 8 iterations run, each testing bit i of the
			// original byte, so the count is exact.
			b1 >>= 1;
		}
		return count;
	}
}

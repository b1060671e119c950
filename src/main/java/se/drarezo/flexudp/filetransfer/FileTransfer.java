/*
 * Reassembles one downloaded file, identified by a hex hash, from fixed-size blocks grouped into
 * chunks. begin opens a temp file, and setFileInfo must run before write stores anything. write
 * accepts only blocks of the current chunk, records them in a FileTransferBlockMap and advances to
 * the next chunk when the map is full. After the last chunk it renames the temp file to the target
 * and calls the callback. abort closes and deletes the temp file.
 */
package se.drarezo.flexudp.filetransfer;

import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import se.drarezo.utils.StringsKt;

public class FileTransfer {
	public static final String TAG = "FileTransfer";
	private String hash;
	private byte[] hashBytes;
	private File targetFile;
	private FlexUdpFileTransferClient.Callback callback;
	private File tempFile;
	private RandomAccessFile tempRandomAccessFile;
	private int totalBlocks;
	private int bytesPerBlock;

	private boolean hasFileInfo;
	private int totalSize;
	private int blocksPerChunk;
	private int totalChunks;
	private int currentChunk;
	private FileTransferBlockMap map;
	private long lastSeen;
	private boolean hasFinished;
	private long timeStamp;

	public FileTransfer(String hash, FlexUdpFileTransferClient.Callback callback) {
		this.hash = hash;
		this.callback = callback;
		this.hashBytes = StringsKt.hexStringToBytes(hash);
	}

	public synchronized void begin(File destinationPath, String filename)
			throws FileNotFoundException {
		// The temp file sits in the same directory under the target name plus ".tmp", so the
		// finished file is moved into place by a rename.
		tempFile = new File(destinationPath, filename + ".tmp");
		targetFile = new File(destinationPath, filename);
		tempRandomAccessFile = new RandomAccessFile(tempFile, "rw");
		Log.d(TAG, "Opened temp file: " + tempFile);
		lastSeen = SystemClock.elapsedRealtime();
	}

	public synchronized void write(int chunkIndex, int blockIndex, byte[] data) throws IOException {
		// Blocks of another chunk than the current one are ignored.
		if(hasFileInfo && chunkIndex == currentChunk) {
			// The offset counts blocks across earlier chunks; e.g. with 64 blocks per chunk and
			// 1024-byte blocks, chunk 2 block 5 gives (128+5)*1024 = 136192.
			long writeOffset = ((blocksPerChunk * chunkIndex) + blockIndex) * bytesPerBlock;
			tempRandomAccessFile.seek(writeOffset);
			// The final block may be short: with totalSize 2500 and 1024-byte blocks, the block at
			// offset 2048 writes only 452 bytes.
			if(writeOffset + bytesPerBlock > totalSize) {
				tempRandomAccessFile.write(data, 0, (int) (totalSize - writeOffset));
			} else {
				tempRandomAccessFile.write(data);
			}
			map.set(blockIndex);
			if(map.hasAllBlocks()) {
				Log.d(TAG, "Chunk: " + chunkIndex + " is complete");
				if(currentChunk == (totalChunks - 1)) {
					long timeElapsed = SystemClock.elapsedRealtime() - timeStamp;
					Log.d(TAG, "Download finished in " + timeElapsed + " ms");
					Log.d(TAG, "Last block offset: " + writeOffset);
					Log.d(TAG, "Last block length: " + data.length);
					// The stream is closed and cleared before the rename, so a later abort finds
					// nothing open.
					tempRandomAccessFile.close();
					tempRandomAccessFile = null;
					if(!tempFile.renameTo(targetFile)) {
						throw new IOException("Could not rename temp file " + tempFile + " to " + targetFile);
					}
					Log.d(TAG, "Renamed temp file to target - " + targetFile);
					Log.d(TAG, "Total size: " + totalSize + " actual file size: " + targetFile.length());
					hasFinished = true;
					callback.downloadCompleted(hash, targetFile);
				} else {
					currentChunk++;
					beginChunk();
				}
			}
		}
		// This is refreshed even for ignored blocks, so any traffic for this transfer keeps isDead
		// false.
		lastSeen = SystemClock.elapsedRealtime();
	}

	public synchronized void setFileInfo(int totalSize, int bytesPerBlock, int blocksPerChunk) throws IOException {
		// Only the first call takes effect; later calls are ignored.
		if(!hasFileInfo) {
			this.bytesPerBlock = bytesPerBlock;
			this.blocksPerChunk = blocksPerChunk;
			this.totalSize = totalSize;
			// Ceiling divisions: 2500 bytes in 1024-byte blocks gives 3 blocks, and with 2 blocks
			// per chunk that makes 2 chunks.
			totalBlocks = (totalSize + bytesPerBlock - 1) / bytesPerBlock;
			totalChunks = ((totalBlocks + blocksPerChunk - 1) / blocksPerChunk);
			currentChunk = 0;
			// Presizing the file lets blocks be written at any offset, in any order.
			tempRandomAccessFile.setLength(totalSize);
			beginChunk();
			hasFileInfo = true;
			timeStamp = SystemClock.elapsedRealtime();
		}
	}



	private void beginChunk() {
		if(currentChunk == (totalChunks - 1)) {
			// The last chunk's map holds only the blocks left; e.g. 2500 - 1*2*1024 = 452 bytes,
			// which is 1 block.
			int remainingSize = totalSize - (currentChunk * blocksPerChunk * bytesPerBlock);
			int blocksInLastChunk = (remainingSize + bytesPerBlock - 1) / bytesPerBlock;
			map = new FileTransferBlockMap(blocksInLastChunk);
			Log.d(TAG, "Last chunk - remaining size: " + remainingSize
					+ ", blocks in last chunk: " + blocksInLastChunk);
		} else {
			map = new FileTransferBlockMap(blocksPerChunk);
		}
	}

	public boolean hashEquals(byte[] hashBytes) {
		if(this.hashBytes.length != hashBytes.length) return false;
		for(int i = 0; i < hashBytes.length; i++) {
			if(hashBytes[i] != this.hashBytes[i]) return false;
		}
		return true;
	}

	public byte[] getHash() {
		return hashBytes;
	}

	public String getHashString() {
		return hash;
	}

	public boolean hasFileInfo() {
		return hasFileInfo;
	}

	public boolean isFinished() {
		return hasFinished;
	}

	public int getCurrentChunk() {
		return currentChunk;
	}

	public FileTransferBlockMap getBlockMap() {
		return map;
	}

	public FlexUdpFileTransferClient.Callback getCallback() {
		return callback;
	}

	/**
	 * A transfer counts as dead after more than 10 seconds without a begin or write.
	 */
	public boolean isDead() {
		return SystemClock.elapsedRealtime() - lastSeen > 10 * 1000;
	}

	/**
	 * After completion the stream is already null and the temp file has been renamed, so only the
	 * delete call runs.
	 */
	public synchronized void abort() {
		if(tempRandomAccessFile != null)
			try {
				tempRandomAccessFile.close();
			} catch(IOException e) {
				e.printStackTrace();
			}
		if(tempFile != null) tempFile.delete();
	}
}

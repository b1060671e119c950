/*
 * Downloads files, each named by a hash string, over a FlexUdpSocket. download registers a
 * FileTransfer in activeTransfers, opens its temporary file in the app's external cache directory,
 * installs the packet listener if it is not yet installed, and schedules the polling callback. On
 * each scheduler tick, every live transfer sends either a file-info request or its current chunk
 * and block status. Dead, finished and failed transfers are removed from the list. Incoming info
 * and block packets are matched to a transfer by hash and fed to it. The scheduler callback and
 * the packet handlers both touch activeTransfers, and they synchronize on the list itself.
 */
package se.drarezo.flexudp.filetransfer;

import android.app.Application;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import se.drarezo.flexudp.FlexUdpSocket;
import se.drarezo.flexudp.IFlexUdpSocketListener;
import se.drarezo.flexudp.base.PacketFormatter;
import se.drarezo.utils.scheduler.ISchedulerService;

public class FlexUdpFileTransferClient implements ISchedulerService.Callback {
	/**
	 * Receives the outcome of a download, keyed by the hash string that was passed to download.
	 */
	public interface Callback {
		public void unableToComplete(String fileHash, FailureReason reason);
		
		public void downloadCompleted(String fileHash, File fileObject);
	}
	
	/**
	 * This class reports FileNotFound when the temporary file cannot be opened, Timeout when a
	 * transfer reports itself dead, and Unknown when a send, write or file-info step throws.
	 */
	public static enum FailureReason {
		Unknown,
		FileNotFound,
		NotConnected,
		Timeout
	}
	
	private final FlexUdpSocket flexUdpSocket;

	private final ISchedulerService scheduler;
	private List<FileTransfer> activeTransfers = new ArrayList<FileTransfer>();
	/**
	 * Holds the transfers to drop at the end of a tick. Removal is deferred because removing from
	 * activeTransfers while iterating over it would throw ConcurrentModificationException.
	 */
	private List<FileTransfer> killList = new ArrayList<FileTransfer>();
	/**
	 * Stays null until start() runs. Once it is set, start() returns at once, so the socket gets
	 * at most one listener from this client.
	 */
	private IFlexUdpSocketListener flexListener;
	private final FileTransferPacketSender packetSender;
	private final Application context;
	
	public FlexUdpFileTransferClient(FlexUdpSocket flexUdpSocket, ISchedulerService scheduler, FileTransferPacketSender packetSender, Application context) {
		this.flexUdpSocket = flexUdpSocket;
		this.scheduler = scheduler;
		this.packetSender = packetSender;
		this.context = context;
	}
	
	/**
	 * If a transfer for the same hash is already active, the new FileTransfer is aborted and its
	 * callback is never called. Otherwise the client unschedules itself before scheduling again,
	 * so the first tick runs 100 ms after this call.
	 */
	public void download(String hashString, Callback callback) {
		Log.d("FileTransfer", "Download " + hashString);
		FileTransfer ft = new FileTransfer(hashString, callback);
		if(addFileTransfer(ft)) {
			try {
				ft.begin(context.getExternalCacheDir(), hashString);
				Log.d("FileTransfer", "Download of " + hashString + " has been started.");
				start();
				scheduler.unschedule(this);
				scheduler.scheduleAsync(this, 100L);
			} catch (FileNotFoundException e) {
				Log.d("FileTransfer", "Unable to create temp file.");
				callback.unableToComplete(hashString, FailureReason.FileNotFound);
				deleteFileTransfer(ft);
			}
		} else {
			Log.d("FileTransfer", "Aborted download of " + hashString + " because it is already being downloaded.");
			ft.abort();
		}
	}
	
	@Override
	public String getTag() {
		return "FileTransfer";
	}

	@Override
	public long schedulerCallback() {
		Log.d("FileTransfer", "Scheduler callback");
		synchronized (activeTransfers) {
			if(activeTransfers.size() == 0) {
				Log.d("FileTransfer", "No transfers remaining, shutting down");
				return 0;
			}
			for (Iterator iterator = activeTransfers.iterator(); iterator.hasNext();) {
				FileTransfer ft = (FileTransfer) iterator.next();
				// Dead is checked first, so a dead transfer gets Timeout even if it also counts as
				// finished.
				if(ft.isDead()) {
					ft.abort();
					ft.getCallback().unableToComplete(ft.getHashString(), FailureReason.Timeout);
					killList.add(ft);
				} else if(ft.isFinished()) {
					killList.add(ft);
				} else {
					try {
						if(ft.hasFileInfo()) {
							Log.d("FileTransfer", "Sending status for " + ft.getHashString() + " - chunk:" + ft.getCurrentChunk() + " blocks:" + ft.getBlockMap().toString());
							packetSender.sendFileBlockStatus(ft.getHash(), ft.getCurrentChunk(), ft.getBlockMap());
						} else {
							Log.d("FileTransfer", "Sending info req");
							packetSender.sendFileInfoRequest(ft.getHash());
						}
					} catch (IOException e) {
						e.printStackTrace();
						ft.abort();
						ft.getCallback().unableToComplete(ft.getHashString(), FailureReason.Unknown);
						killList.add(ft);
					}
				}
			}
			for (Iterator iterator = killList.iterator(); iterator.hasNext();) {
				FileTransfer fileTransfer = (FileTransfer) iterator.next();
				activeTransfers.remove(fileTransfer);
			}
			killList.clear();
			return 500L;
		}
	}
	
	/**
	 * Synchronized on this, not on activeTransfers, so concurrent download calls cannot register
	 * two listeners.
	 */
	private synchronized void start() {
		if(flexListener != null) return;
		flexListener = new IFlexUdpSocketListener() {
			@Override
			public boolean recognizesPacket(DatagramPacket packet) {
				// A minimum length of 4 makes sure the three header bytes checked here and the
				// command byte that handlePacket reads all exist.
				if(packet.getLength() < 4) return false;
				byte[] data = packet.getData();
				if(data[0] != (byte)0xff) return false;
				if(data[1] != 0x03) return false;
				if(data[2] != 0x00) return false;
				return true;
			}

			@Override
			public void handlePacket(DatagramPacket packet) {
				packet.getAddress();
				packet.getPort();

				// Starts at offset 0 of the backing array, the same place recognizesPacket
				// checked.
				PacketFormatter pf = new PacketFormatter(packet.getData(), 0);
				// Skip the packet size
				pf.readInt24();
				byte pCommand = pf.readByte();
				// Commands other than these two are ignored.
				switch(pCommand) {
					case 0x01: handleFileInfo(pf); break;
					case 0x03: handleFileBlock(pf); break;
				}
			}
		};
		flexUdpSocket.addListener(flexListener);
		Log.d("FileTransfer", "Added file transfer listener to FlexUDP Socket.");
	}
	
	/**
	 * Linear search using hashEquals; returns null when nothing matches. The lock is reentrant, so
	 * addFileTransfer can call this while it already holds the lock.
	 */
	private FileTransfer getFileTransfer(byte[] hash) {
		synchronized (activeTransfers) {
			for (Iterator iterator = activeTransfers.iterator(); iterator.hasNext();) {
				FileTransfer ft = (FileTransfer) iterator.next();
				if(ft.hashEquals(hash)) return ft;
			}
		}
		return null;
	}

	/**
	 * The transfer is aborted after the lock is released.
	 */
	private void deleteFileTransfer(FileTransfer ft) {
		synchronized (activeTransfers) {
			activeTransfers.remove(ft);
		}
		ft.abort();
	}
	
	/**
	 * The duplicate check and the add run under one lock, so two downloads of the same hash cannot
	 * both be added.
	 */
	private boolean addFileTransfer(FileTransfer ft) {
		synchronized (activeTransfers) {
			if(getFileTransfer(ft.getHash()) == null) {
				activeTransfers.add(ft);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Fields are read in wire order: a 16-bit hash length, the hash, a 32-bit offset, a 16-bit
	 * chunk number, a 16-bit data length, then the data. Blocks whose hash matches no transfer are
	 * logged and dropped. If a write throws, the transfer is removed before its callback gets
	 * Unknown.
	 */
	private void handleFileBlock(PacketFormatter pf) {
		int hashSize = pf.readInt16();
		byte[] hash = pf.readByteArray(hashSize);
		int offset = pf.readInt32();
		int chunk = pf.readInt16();
		int chunkSize = pf.readInt16();
		byte[] chunkData = pf.readByteArray(chunkSize);
		FileTransfer ft = getFileTransfer(hash);
		if(ft != null) {
			try {
				ft.write(offset, chunk, chunkData);
			} catch (Exception e) {
				Log.e("FileTransfer", "Failed to write file block: " + e.getMessage());
				deleteFileTransfer(ft);
				ft.getCallback().unableToComplete(ft.getHashString(), FailureReason.Unknown);
			}
		} else {
			Log.w("FileTransfer", "File block received, but no transfer was found that matches the hash.");
		}
	}
	
	/**
	 * Fields are read in wire order: a 16-bit hash length, the hash, then 32-bit file size, chunk
	 * size and chunk count. Once a transfer has file info, the scheduler tick sends block status
	 * for it instead of info requests.
	 */
	private void handleFileInfo(PacketFormatter pf) {
		// hash, fileSize, chunkSize, numChunks
	
		int hashSize = pf.readInt16();
		byte[] hash = pf.readByteArray(hashSize);
		int fileSize = pf.readInt32();
		int chunkSize = pf.readInt32();
		int numChunks = pf.readInt32();
		Log.d("FileTransfer", "File info received, fileSize: " + fileSize);
		FileTransfer ft = getFileTransfer(hash);
		if(ft != null) {
			try {
				ft.setFileInfo(fileSize, chunkSize, numChunks);
			} catch (Exception e) {
				Log.e("FileTransfer", "Failed to set file info: " + e.getMessage());
				deleteFileTransfer(ft);
				ft.getCallback().unableToComplete(ft.getHashString(), FailureReason.Unknown);
			}
		} else {
			Log.w("FileTransfer", "File info received, but no transfer was found that matches the hash.");
		}
	}
}

/*
 * Reads a file of known size from the RDT channel in chunks into a buffer, then writes it to
 * filePath. State is shared through RDTCtrl: the expected totalSize, chunkSize, remaining, the
 * target buffer and the downloading flag. Listeners get a progress call after each successful
 * chunk. At the end they get an error if fewer bytes arrived, or success or error depending on
 * whether the file write worked. Clearing downloading from another thread stops the loop after the
 * current read.
 */
package com.tutk.IOTC;

import com.tutk.IOTC.camera.InterfaceCtrl;
import com.tutk.utils.LogUtils;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;

class DownloadRunnable implements Runnable {
	final RDTCtrl rdtCtrl;
	DownloadRunnable(RDTCtrl rdtCtrl) { this.rdtCtrl = rdtCtrl; }
	public void run() {
		// The flag is set before the size check, so a size of zero or less returns with the flag
		// still true and no listener called.
		this.rdtCtrl.downloading = true;
		if (this.rdtCtrl.totalSize <= 0) {
			return ;
		}
		// The local totalSize counts bytes received, unlike rdtCtrl.totalSize, which is the
		// expected size; index is the write offset into buffer and grows by the same amounts.
		int totalSize = 0;
		int readSize = 0;
		int index = 0;
		this.rdtCtrl.remaining = this.rdtCtrl.totalSize;
		try {
			// The loop reads until totalSize is reached; it ends earlier by the error break, by an
			// exception, or once the downloading flag turns false.
			while (this.rdtCtrl.downloading && totalSize < this.rdtCtrl.totalSize) {
				// This subtracts the previous successful read, for example with totalSize 2500 and
				// chunkSize 1024: reads of 1024 and 1024 leave remaining 452, so the third read
				// asks for 452.
				this.rdtCtrl.remaining = this.rdtCtrl.remaining - readSize;
				// 上次读到的长度只扣除一次
				readSize = 0;
				int length = this.rdtCtrl.remaining >= this.rdtCtrl.chunkSize ?
						this.rdtCtrl.chunkSize : this.rdtCtrl.remaining;
				// A fresh array is allocated for every read, sized to the requested length.
				this.rdtCtrl.chunk = new byte[length];
				this.rdtCtrl.downloadResult =
					RDTAPIs.RDT_Read(this.rdtCtrl.rdtId,
						this.rdtCtrl.chunk, length, this.rdtCtrl.readTimeout);
				LogUtils.I("RDTCtrl", "DownloadRun mDownloadResult：" +
					this.rdtCtrl.downloadResult);
				// A zero result or a -10007 timeout is retried with no limit; only clearing
				// downloading ends a run of such results.
				if(this.rdtCtrl.downloadResult > 0) {
					// buffer must hold at least rdtCtrl.totalSize bytes, because index reaches
					// that value on a full download.
					System.arraycopy(this.rdtCtrl.chunk, 0, this.rdtCtrl.buffer,
						index, this.rdtCtrl.downloadResult);
					index += this.rdtCtrl.downloadResult;
					readSize = this.rdtCtrl.downloadResult;
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else if(this.rdtCtrl.downloadResult < 0 && this.rdtCtrl.downloadResult != -10007) {
					// 读取出错，结束下载
					// Every error but a timeout (-10007) ends the download; a timeout is read again.
					LogUtils.E("RDTCtrl", "DownloadRun 下载出错，退出RDT");
					break;
				} else {
					// 其它结果重新读取
					continue;
				}

				totalSize += readSize;
				// Progress is truncated, not rounded: 1024 of 2500 gives 40.96, reported as 40.
				int progress = Double.valueOf(
					totalSize * 1.0 / this.rdtCtrl.totalSize * 100.0).intValue();
				LogUtils.I("RDTCtrl", "DownloadRun progress：" + progress);
				synchronized (this.rdtCtrl.camera.getRdtListeners()) {
					for (int i=0;
					  i<this.rdtCtrl.camera.getRdtListeners().size() && i<this.rdtCtrl.camera.getRdtListeners().size(); i++) {
						InterfaceCtrl.SimpleIRegisterRDTListener listener =
							this.rdtCtrl.camera.getRdtListeners().get(i);
						if (listener != null) {
							listener.onDownloadProgress(progress);
						}
					}
				}
			}
		} catch (Exception e) {
			LogUtils.E("RDTCtrl",
				"DownloadRun Exception msg = " + e.getMessage()
				+ ", str = " + e.toString());
		} finally {
			// Any shortfall, including one from an exception or the error break, reports an error
			// and writes no file.
			if (totalSize < this.rdtCtrl.totalSize) {
				InterfaceCtrl.SimpleIRegisterRDTListener listener = null;
				synchronized (this.rdtCtrl.camera.getRdtListeners()) {
					for (int i=0;
					  i<this.rdtCtrl.camera.getRdtListeners().size() && i<this.rdtCtrl.camera.getRdtListeners().size(); i++) {
						listener = this.rdtCtrl.camera.getRdtListeners().get(i);

						LogUtils.I("RDTCtrl", "DownloadRun Error listener：" + listener);
						if (listener != null) {
							// downloading is cleared only when a non-null listener exists; with no
							// listeners it stays true.
							this.rdtCtrl.downloading = false;
							listener.onDownloadError();
						}
					}
				}
			} else {
				boolean saved = false;
				// Try-with-resources closes the stream even when the write throws; saved stays
				// false in that case.
				try (BufferedOutputStream fos = new BufferedOutputStream(
						new FileOutputStream(this.rdtCtrl.filePath))) {
					fos.write(this.rdtCtrl.buffer, 0, index);
					fos.flush();
					saved = true;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				InterfaceCtrl.SimpleIRegisterRDTListener listener = null;
				synchronized (this.rdtCtrl.camera.getRdtListeners()) {
					for (int i=0;
					  i<this.rdtCtrl.camera.getRdtListeners().size() && i<this.rdtCtrl.camera.getRdtListeners().size(); i++) {
						listener = this.rdtCtrl.camera.getRdtListeners().get(i);
						LogUtils.I("RDTCtrl", "[ThreadRDTRead]-listener = " + listener);
						if (listener != null) {
							this.rdtCtrl.downloading = false;
							if (saved) {
								// The success callback receives null rather than the path or the
								// data.
								listener.onDownloadSuccess(null);
							} else {
								listener.onDownloadError();
							}
						}
					}
				}
			}
		}
	}
}

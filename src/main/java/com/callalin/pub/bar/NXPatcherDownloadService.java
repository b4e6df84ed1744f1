/*
 * Runs patch file downloads as an Android foreground service. A bound client registers an
 * IDownloaderHandler and calls start, which loads the pending file list, keys it by temp download
 * path and hands files to NXPatcherDownloadManager up to the configured concurrency. The manager
 * reports back through DownloadServiceCallBack. Completion checks and xdelta3 decoding run on a
 * separate diff thread, while bookkeeping, progress, pause and retry handling are serialized on
 * one downloader worker thread that shares the index, counters and pause list. Connectivity
 * broadcasts and activity lifecycle callbacks drive network resumption and foreground state, and
 * once every file reaches a final state the service reports completion, tears down its threads and
 * receiver, and stops itself.
 */
package com.callalin.pub.bar;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.callalin.pub.bar.util.NXApplicationUtil;
import com.callalin.pub.bar.util.NXPatcherNXLog;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NXPatcherDownloadService extends Service {
	/**
	 * Static so isDownloading can answer for the package without a service instance; it is set
	 * when the file list starts loading and cleared on completion, cancel or network timeout.
	 */
	private static boolean _downloading = false;
	/**
	 * Time of the last progress dispatch, shared across instances; onProgress forwards an update
	 * only when more than 100 ms have passed since this value.
	 */
	private static long _prevTime = 0;
	/**
	 * Connectivity receiver registered in onCreate; every teardown path unregisters it and then
	 * nulls it, so later teardown paths skip the unregister.
	 */
	private static NXBroadcastReceiver _receiver;

	static boolean isDownloading() {
		return _downloading;
	}

	/**
	 * Fills free download slots, starting from the manager's current task count and requesting
	 * files from _index onward until that count reaches the configured concurrency. Example with
	 * limit 3 and one task running: the post-incremented counter passes 1<3 and 2<3, then fails
	 * 3<3, so two more files are requested. It stops early at the end of the list, when the
	 * manager is no longer running, or on any exception. It is synchronized because it is reached
	 * from the worker thread and from start on the binder caller's thread.
	 */
	public synchronized void executeDownload(Context context) {
		if(context == null || _downloadFilesInfo == null){
			return;
		}
      int downloadLimit = NXPatcher.getConfig().getConcurrentNumber();
		int downloadFileCount = _downloadFilesInfo.size();
		int downloadingCount = _downloadManager.size();
		while (downloadingCount++ < downloadLimit) {
			try{
				if ( (_index < downloadFileCount) && _downloadManager.isManagerRunning() ) {
					NXPatcher.File fileInfo = _downloadFilesInfo.get(_index++);
					_downloadManager.requestDownload(context, fileInfo);
				}
				else{
					break;
				}
			}catch(Exception e){
				e.printStackTrace();
				break;
			}
		}
	}

	/**
	 * Lazily creates the thread that runs completion checks and xdelta3 decoding, keeping that
	 * work off the worker thread; a call after quitDiffPatchHandler starts a fresh thread.
	 */
	private Handler getDiffPatchHandler() {
		if (_diffPatchHandler == null) {
			HandlerThread diffThread = new HandlerThread("com.callalin.pub.bar.binaryDiff");
			diffThread.start();
			_diffPatchHandler = new Handler(diffThread.getLooper());
		}

		return _diffPatchHandler;
	}

	private Handler _diffPatchHandler = null;

	/**
	 * quitSafely lets messages that are already due finish before the looper stops; nulling the
	 * field lets getDiffPatchHandler recreate the thread if it is needed again.
	 */
	private void quitDiffPatchHandler() {
		if (_diffPatchHandler != null) {
			_diffPatchHandler.getLooper().quitSafely();
			_diffPatchHandler = null;
		}
	}

	/**
	 * Lazily creates the worker thread that serializes connectivity handling, start commands,
	 * progress, pause handling and per-file bookkeeping.
	 */
	private Handler getDownloadUpdateHandler() {
		if (_downloadUpdateHandler == null) {
			HandlerThread downloadThread = new HandlerThread("com.callalin.pub.bar.downloader");
			downloadThread.start();
			_downloadUpdateHandler = new Handler(downloadThread.getLooper());
		}

		return _downloadUpdateHandler;
	}
	NotificationManager _notificationManager;
	ConnectivityManager _connectivityManager;
	private DownloadServiceCallBack _downloadServiceCallBack;

	/**
	 * Caches the system NotificationManager on first use.
	 */
	private NotificationManager getNotiManager(Context context) {
		if (_notificationManager == null)
			_notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		return _notificationManager;
	}

   private NXPatcherDownloadManager _downloadManager;
   /**
    * _index is the next position in _downloadFilesInfo to request. _completedFileIndex counts
    * files in a final state (completed, failed or awaiting decoding), and completion fires when it
    * equals the list size.
    */
   private int _index, _completedFileIndex;
   /**
    * Files whose download paused for lack of network; they are re-requested and the list is
    * cleared once the network is usable again.
    */
   private List<NXPatcher.File> pauseFilesList;
	/**
	 * _totalCount is the remaining files plus the files finished in an earlier run;
	 * _prevDownloadedCount comes from saved patch information.
	 */
	private int _totalCount, _prevDownloadedCount;
	/**
	 * _totalSize is the full patch size in bytes. _prevDownloadedSize starts from saved
	 * information and is lowered by retryDownload when a file's earlier bytes are discarded.
	 */
	private long _totalSize, _prevDownloadedSize;
	private Handler _downloadUpdateHandler = null;
	private DownloadServiceCallBack.NetworkDisconnectRunnable _networkDisconnectRunnable = null;

	private Application.ActivityLifecycleCallbacks callbacks;
	/**
	 * When the run finishes while this is false, a completion notification is posted.
	 */
	private boolean _appForeground = true;

	/**
	 * Notification channel for the builders; on Android O and later it is created in onCreate only
	 * if it does not already exist.
	 */
	private String CHANNEL_ID = "patch_notification_channel";
	private IBroadcastReceiverCallback _broadCastReceiverCallback = null;
	/**
	 * Runs on the worker thread so it does not race with callback bookkeeping. When the network is
	 * usable under the configured rules, it cancels any pending disconnect poll. With nothing
	 * paused it fills free slots; otherwise it re-requests each paused file and empties the pause
	 * list.
	 */
	private void handleNetworkChange() {

		getDownloadUpdateHandler().post(new Runnable() {
			@Override
			public void run() {
				if (NXSystemInfo.isAvailableNetworkStateWithConfig(getApplicationContext())) {
					if (_networkDisconnectRunnable != null) {
						_networkDisconnectRunnable.cancel();
						_networkDisconnectRunnable = null;
					}

					if (pauseFilesList.isEmpty() == true) {	// Start a newly added task for the first download
						executeDownload(getApplicationContext());
					} else {
						for (NXPatcher.File file : pauseFilesList) {
							_downloadManager.requestDownload(getApplicationContext(), file);
						}

						pauseFilesList.clear();
					}

				}
			}
		});
	}

	private IDownloaderHandler _downloadHandler=null;
	/**
	 * Pending files in request order, loaded in startDownload; executeDownload does nothing while
	 * this is null.
	 */
	private List<NXPatcher.File> _downloadFilesInfo = null;
	/**
	 * Holds the same files keyed by absolute temp download path; getDownloadCompleteFile uses it
	 * to map callback paths back to files.
	 */
	private Map<String, NXPatcher.File> _downloadingInfo = null;
	private String _handlerClassName=null;

	final private IBinder _binder = new DownloaderBinder();
	/**
	 * In-process binding returned by onBind. A client registers the progress handler first, then
	 * start loads the file list and begins the download on the caller's thread, and stop cancels
	 * all tasks.
	 */
	class DownloaderBinder extends Binder {
		void registerProgressHandler(IDownloaderHandler handler) {
			_downloadHandler = handler;
		}
		void unregisterProgressHandler() {
			_downloadHandler = null;
		}
		void start() {
			startDownload(getApplicationContext());
		}
		void stop(){
			NXPatcherDownloadService.this.stop();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return _binder;
	}

	/**
	 * Sets up everything a later start needs. It registers for connectivity broadcasts, resets the
	 * counters and pause list, and builds the callback and download manager around the worker
	 * thread. It also creates the low-importance notification channel and prepares the
	 * speed-report task, which reschedules itself every 5 minutes until
	 * releaseReportDownloadSpeedRunnable removes it.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		_broadCastReceiverCallback = new IBroadcastReceiverCallback() {
			@Override
			public void onConnectivityChanged() {
				handleNetworkChange();
			}
		};
		_receiver = new NXBroadcastReceiver(_broadCastReceiverCallback);
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(_receiver, filter);

		_index = 0;
		_completedFileIndex = 0;
		pauseFilesList = new ArrayList<>();

		_downloadServiceCallBack = new DownloadServiceCallBack(getApplicationContext(), getDownloadUpdateHandler(), getNotiManager(getApplicationContext()));

		_downloadManager = new NXPatcherDownloadManager(getApplicationContext(), _downloadServiceCallBack, NXPatcher.getConfig().getConcurrentNumber());
		// getNotificationChannel exists only from API 26, so the SDK check must come first for the
		// short-circuit to protect it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O  && getNotiManager(getApplicationContext()).getNotificationChannel(CHANNEL_ID) == null) {
			String name = NXSystemInfo.getAppName(getApplicationContext());
			int importance = NotificationManager.IMPORTANCE_LOW;

			NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
			mChannel.enableLights(false);
			getNotiManager(getApplicationContext()).createNotificationChannel(mChannel);
		}
		_connectivityManager =  (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

		_reportDownloadSpeedRunnable = new Runnable(){
			@Override
			public void run(){
				NXReport.getInstance().reportDownloadSpeed(false);
				getDownloadUpdateHandler().postDelayed(this, 5 * 60 * 1000);
			}
		};

	}

	/**
	 * Cancels the ongoing notification only when the run did not complete, because completion
	 * already removed it and may have posted a separate completion notice. It then stops both
	 * handler threads, shuts the manager down, and drops the receiver, handler and lifecycle
	 * callbacks.
	 */
	@Override
	public void onDestroy() {
		if(_downloadServiceCallBack != null) {
			if(_downloadServiceCallBack._completed == false) {
				_downloadServiceCallBack.cancelNotification();
			}
			_downloadServiceCallBack.releaseNetworkDisconnectRunnable();
		}
		if (_downloadUpdateHandler != null) {
			_downloadUpdateHandler.getLooper().quitSafely();
		}
		quitDiffPatchHandler();
		_downloadUpdateHandler = null;
		_downloadManager.shutdown();

		if (_receiver != null) {
			unregisterReceiver(_receiver);
			_receiver = null;
		}

		_downloadHandler =null;

		unregisterAppLifeCycle();

		super.onDestroy();
	}

	private Runnable _reportDownloadSpeedRunnable = null;

	/**
	 * The stop action is checked on the worker thread so it runs after bookkeeping already queued
	 * there. Every start command re-enters the foreground with the ongoing notification and
	 * samples the foreground state. START_NOT_STICKY means the system does not recreate the
	 * service after killing it.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		super.onStartCommand(intent, flags, startId);

		getDownloadUpdateHandler().post(new Runnable() {
			@Override
			public void run() {

				if (intent != null) {
					String action = intent.getAction();

					if (action == null) {
						return;
					}

					if (action.equals(DOWNLOAD_STOP)) {
						stop();
					}
				}
			}
		});

		// Without the extra, the previously stored handler class name is kept.
		if (intent != null && intent.getStringExtra(HANDLER_CLASS_NAME) != null){
			_handlerClassName = intent.getStringExtra(HANDLER_CLASS_NAME);
			NXLog.d("Handler class name setting succeeded. - "+_handlerClassName);
		}
		_downloadServiceCallBack.startForegroundWithNotification();

		_appForeground = NXApplicationUtil.isRunningForeground(getApplicationContext());
		registerAppLifeCycle();

		return START_NOT_STICKY;
	}

	/**
	 * Intent action that makes onStartCommand cancel all downloads.
	 */
	static final String DOWNLOAD_STOP = "com.callalin.pub.bar.action.DOWNLOAD_STOP";
	static final String HANDLER_CLASS_NAME = "com.callalin.pub.bar.patch.handler.class.name";
	/**
	 * Keys of the map returned by NXFileManager.loadPrevPatchInformation.
	 */
	static final String PREV_DOWNLOADED_COUNT = "com.callalin.pub.bar.patch.count.prev";
	static final String PATCH_SIZE_TOTAL = "com.callalin.pub.bar.patch.size_total";
	static final String PREV_DOWNLOADED_SIZE = "com.callalin.pub.bar.patch.size.prev";

	/**
	 * Reads saved progress, validates it, then loads and indexes the file list. A total size of 0
	 * stops the service. With no usable network, a registered handler gets a connection error and
	 * the service stops. The saved values are read before NXSystemInfo.clearPreferences is called.
	 * If the file list cannot be loaded, the downloading flag is reset and the service stops.
	 */
	private void startDownload(Context context){

		Map<String,Object>map = NXFileManager.loadPrevPatchInformation(getApplicationContext());
		// Unboxing expects the map to carry these keys as Long and Integer values; a missing key
		// fails here.
		_totalSize  = (Long)map.get(PATCH_SIZE_TOTAL);
		if(_totalSize == 0) {
			NXLog.e("Patch total size can't be 0 !!!");
			stopSelf();
			return;
		}

		if (NXSystemInfo.isAvailableNetworkStateWithConfig(getApplicationContext()) == false) {
			if (_downloadHandler != null) {
				_downloadHandler.onError(NXPatcher.Error.connectionError());
				stopSelf();
				return;
			}
		}

		_prevDownloadedSize = (Long)map.get(PREV_DOWNLOADED_SIZE);

		_prevDownloadedCount = (Integer)map.get(PREV_DOWNLOADED_COUNT);
		
		NXSystemInfo.clearPreferences(context);	
		
		_downloading = true;
		_downloadFilesInfo = NXFileManager.loadDownloadFilesInfo(context.getApplicationContext());
		if (_downloadFilesInfo == null) {
			NXLog.e("Can't start download, Download files can't load");
			_downloading = false;
			stopSelf();
			return;
		}

		// Example: 40 files still pending and 60 finished earlier give a total count of 100.
		_totalCount = _downloadFilesInfo.size() + _prevDownloadedCount;

		_downloadingInfo = new HashMap();
		// The key is the temp path built from group/path, so the paths passed to onComplete and
		// onPause can be looked up here.
		for (NXPatcher.File info : _downloadFilesInfo) {
			String groupName = info.getGroupName();
			String tag = groupName+"/"+info.getPath();
			File file = NXFileManager.getTempFileDownloadPath(context,tag);
			_downloadingInfo.put(file.getAbsolutePath(), info);
		}
		//5분마다 다운로드 speed를 report한다.
		getDownloadUpdateHandler().postDelayed(_reportDownloadSpeedRunnable, 5*60*1000);

		NXLog.i("Download Files Loaded ("+_downloadFilesInfo.size()+")");
		//실제 Patch Downloading 시작
		executeDownload(context);
		
	}

	/**
	 * Cancels all tasks only while the manager is not already canceled, so a repeated stop request
	 * does not cancel again.
	 */
	private void stop(){
		if(_downloadManager.isCanceled() == false) {
			_downloadManager.cancelAll();
		}
	}
	
	/**
	 * Removing the app's task from recents cancels the downloads.
	 */
	@Override
	public void onTaskRemoved(Intent intent){
		this.stop();
	}

	/**
	 * The system calls this when the foreground service time limit runs out. It reports error
	 * 80124 through the callback, cancels all tasks and stops; if no callback exists it only
	 * stops.
	 */
	@Override
	public void onTimeout(int startId, int fgsType) {
		super.onTimeout(startId, fgsType);
		
		NXLog.e("NXPatcherDownloadService Timeout");
		
		if (_downloadServiceCallBack == null){
			stopSelf();
			return;
		}
		
		String errorMessage = NXPatcherLocalizationManager.getLocalizedString(getApplicationContext(), "error_foreground_service_timeout", "Service timeout.");
		_downloadServiceCallBack.onError("", 80124, errorMessage);
		stop();
		stopSelf();
	}

	
	/**
	 * Receives manager events and turns them into file state changes, progress updates and
	 * notifications. It holds the worker handler, the completion and pause flags, byte counters
	 * and per-path retry counts. Teardown nulls _workerThreadHandler, and the null checks in later
	 * posts and releases test for that.
	 */
	public class DownloadServiceCallBack implements NXPatcherDownloadCallback{
		private final NotificationManager _notificationManager;
		/**
		 * The ongoing foreground notification and the complete-or-fail notification use separate
		 * ids, so a fail or complete notice is not removed by cancelNotification.
		 */
		private static final int NOTIFICATION_ID = 18322;
		private static final int COMPLETE_NOTIFICATION_ID = 18321;
		private Handler _workerThreadHandler;
		private boolean _completed, _paused;
		private long _downloadedSize;
		/**
		 * A path is retried while its fail count is below 3; once the count reaches 3, the next
		 * completion check marks the file DownloadFail.
		 */
		private final static int MAX_RETRY_COUNT = 3;
		/**
		 * Per-path retry counts, created on the first failure.
		 */
		private Map<String, Integer> _downloadFailFiles = null;
		/**
		 * Bytes discarded by retries; onProgress subtracts them so re-downloaded bytes are not
		 * counted twice.
		 */
		private long _retryDownloadedSize;
		private long prevDate;

		DownloadServiceCallBack(Context context, Handler workerThreadHandler, NotificationManager notificationManager) {
			_workerThreadHandler = workerThreadHandler;
			_notificationManager = notificationManager;
			_completed = false;
			_paused = false;
			prevDate = System.currentTimeMillis();
			_retryDownloadedSize = 0;
		}

		/**
		 * Teardown for a cancelled run. It reports the final speed and stops the periodic report,
		 * the notification, the disconnect poll and the diff thread. It then unregisters the
		 * receiver, tells the handler it stopped, and stops the service. The releases come before
		 * _workerThreadHandler is nulled because they are skipped once it is null.
		 */
		void onCancel() {
			NXLog.i("Downloader will destroy.");
			_downloading = false;
			NXReport.getInstance().reportDownloadSpeed(true);
			releaseReportDownloadSpeedRunnable();
			cancelNotification();
			releaseNetworkDisconnectRunnable();
			quitDiffPatchHandler();
			_workerThreadHandler = null;

			if (_receiver != null) {
				unregisterReceiver(_receiver);
				_receiver = null;
			}
			if (_downloadHandler != null) {
				_downloadHandler.onStop();
				_downloadHandler = null;
			}

			unregisterAppLifeCycle();

			stopSelf();
		}

		/**
		 * Handles completion in two stages: the diff thread decides the file's new state, then the
		 * worker thread does the bookkeeping. A NeedBDiffDownload file is decoded when its diff
		 * exists; a decode failure leaves it NeedDecodingPatch for one more attempt at the end,
		 * and a missing diff counts as a failure to retry. Any other file is complete if it is
		 * present in the temp and resource paths. Nothing runs once the manager has stopped
		 * running.
		 */
		@Override
		public void onComplete(final String path) {
			final NXPatcherFile file = getDownloadCompleteFile(path);
			if (_downloadManager.isManagerRunning()) {
				getDiffPatchHandler().post(new Runnable() {
					@Override
					public void run() {
						// A path that is not found in _downloadingInfo is treated as a download
						// failure with error 80108.
						if (file == null) {
							// Download fail
							String statusMessage = NXPatcherLocalizationManager.getLocalizedString(getApplicationContext(), "error_download_fail", "Patch download failed.");
							onError("", 80108, statusMessage);
							return;
						}
						NXPatcherFile.FileState state = file.getFileState();
						if (state == NXPatcherFile.FileState.NeedBDiffDownload) {
							//retry 없이 바로 파일 다운로드 된 것 decoding
							if (NXFileManager.xd3FileExists(getApplicationContext(), file)) {
								boolean decodingSuccess = NXFileManager.xdelta3Decoding(getApplicationContext(), file);
								if (decodingSuccess == false) {
									//한 번 에러 난 xd3 file은 재시도 하지 않는다.
									file.setFileState(NXPatcherFile.FileState.NeedDecodingPatch);
								} else {
									file.setBDiffFile(null);
									file.setFileState(NXPatcherFile.FileState.Completed);
								}
							} else {
								//retry
								int downloadingFailCount = getDownloadingFailCount(path);
								// After three failed attempts, the partial diff and the old
								// resource are deleted and the file is marked failed; otherwise
								// the state stays NeedBDiffDownload so the worker stage retries
								// it.
								if (downloadingFailCount >= MAX_RETRY_COUNT) {
									String diffDriverTempPath = NXFileManager.pathCombine(file.getGroupName(), file.getBDiffFile().getPath());
									//diff해야 되는 다운로드 실패한 파일 temp 삭제
									NXFileManager.deleteTempFile(getApplicationContext(), diffDriverTempPath);
									//diff 해야 되는 리소스는 있으나, 다운로드 받지 못했을 경우
									NXFileManager.deleteResourceFile(getApplicationContext(), file.getPath());

									file.setFileState(NXPatcherFile.FileState.DownloadFail);
								} else {
									file.setFileState(NXPatcherFile.FileState.NeedBDiffDownload);
								}
							}
						} else {
							//resource에 다운로드 된 것이 있는 경우
							if (NXFileManager.fileExistsOnTempAndResourcePath(getApplicationContext(), file, true)) {
								file.setFileState(NXPatcherFile.FileState.Completed);
							} else {
								// Same retry rule for full downloads: at three failures the temp
								// file is deleted and the file fails; otherwise
								// NeedResourceDownload sends it to retryDownload.
								int downloadingFailCount = getDownloadingFailCount(path);
								//retry
								if (downloadingFailCount >= MAX_RETRY_COUNT) {
									NXFileManager.deleteTempFile(getApplicationContext(), NXFileManager.pathCombine(file.getGroupName(), file.getPath()));
									file.setFileState(NXPatcherFile.FileState.DownloadFail);
								} else {
									file.setFileState(NXPatcherFile.FileState.NeedResourceDownload);
								}
							}
						}
						// Skipped once teardown has nulled the worker handler, so diff results
						// that arrive after completion or cancel do nothing further.
						if (_workerThreadHandler != null) {
							_workerThreadHandler.post(() -> {
								// 완료, 실패, 디코딩 대기 상태는 처리 완료로 간주하고 그 외에는 재시도한다.
								if (EnumSet.of(NXPatcherFile.FileState.Completed, NXPatcherFile.FileState.DownloadFail, NXPatcherFile.FileState.NeedDecodingPatch).contains(file.getFileState())) {
									// A completed file moves from temp into the resource path
									// before the handler is told about it.
									_completedFileIndex++;
									if (file.getFileState() == NXPatcherFile.FileState.Completed) {
										NXFileManager.moveTempFileToResource(getApplicationContext(), file.getGroupName(), file.getPath());
										if (_downloadHandler != null) {
											_downloadHandler.onDownloaded(file.getPath(), file.getHash());
										}
									}

									// All files are now final. Each file left NeedDecodingPatch
									// gets one more decode and its diff temp file is deleted
									// either way. On failure it becomes DownloadFail and its
									// resource is deleted; on success it moves to resources like
									// any other completed file.
									if (_completedFileIndex == _downloadFilesInfo.size()) {
										for (NXPatcher.File completedFile : _downloadingInfo.values()) {
											if (completedFile.getFileState() == NXPatcherFile.FileState.NeedDecodingPatch) {
												System.currentTimeMillis();
												NXLog.d("Retry decoding " + NXFileManager.getResourceFilePath(getApplicationContext(), completedFile.getPath()).getAbsolutePath());
												boolean retryDecodingSuccess = NXFileManager.xdelta3Decoding(getApplicationContext(), completedFile);
												NXFileManager.deleteTempFile(getApplicationContext(), NXFileManager.pathCombine(completedFile.getGroupName(), completedFile.getBDiffFile().getPath()));
												if (!retryDecodingSuccess) {
													completedFile.setFileState(NXPatcherFile.FileState.DownloadFail);
													NXFileManager.deleteResourceFile(getApplicationContext(), completedFile.getPath());
													continue;
												}
												completedFile.setBDiffFile(null);
												completedFile.setFileState(NXPatcherFile.FileState.Completed);
												if (completedFile.getFileState() == NXPatcherFile.FileState.Completed) {
													NXFileManager.moveTempFileToResource(getApplicationContext(), completedFile.getGroupName(), completedFile.getPath());
													if (_downloadHandler != null) {
														_downloadHandler.onDownloaded(completedFile.getPath(), completedFile.getHash());
													}
												}
											}
										}

										// Reports the full size and count as the final progress
										// before onComplete, then tears down in the same order as
										// onCancel, with the releases before the worker handler is
										// nulled.
										releaseReportDownloadSpeedRunnable();
										if (_downloadHandler != null) {
											_downloadHandler.onProgress(_totalSize, _totalCount);
											NXReport.getInstance().reportDownloadSpeed(true);
											_downloadHandler.onComplete(_downloadingInfo);
										}
										_completed = true;
										_downloading = false;
										// Removes the ongoing notification; a completion notice is
										// posted only when the app is in the background.
										stopForeground(true);
										if (!_appForeground) {
											notifyDownloadComplete();
										}
										releaseNetworkDisconnectRunnable();
										quitDiffPatchHandler();
										_workerThreadHandler = null;

										if (_receiver != null) {
											unregisterReceiver(_receiver);
											_receiver = null;
										}
										_downloadHandler = null;

										unregisterAppLifeCycle();

										stopSelf();
										return;
									}

									// A slot has freed, so the next pending files are requested,
									// and paused files are re-requested if the network is usable
									// again.
									if (_downloadManager.isManagerRunning()) {
										executeDownload(getApplicationContext());
									}

									if (!pauseFilesList.isEmpty() && NXSystemInfo.isAvailableNetworkStateWithConfig(getApplicationContext())) {
										for (NXPatcher.File pausedFile : pauseFilesList) {
											_downloadManager.requestDownload(getApplicationContext(), pausedFile);
										}
										pauseFilesList.clear();
									}
									return;
								}
								// Any other state (NeedBDiffDownload or NeedResourceDownload)
								// means the file must be fetched again.
								retryDownload(getApplicationContext(), path);
							});
						}
					}
				});
			}
		}

		/**
		 * Reports the final speed, stops periodic reporting and posts the fail notification. The
		 * error goes to the handler once, after which the handler is cleared and all tasks are
		 * cancelled; a later error only notifies.
		 */
		@Override
		public void onError(String path, int errorCode, String statusMsg) {
			NXReport.getInstance().reportDownloadSpeed(true);
			releaseReportDownloadSpeedRunnable();
			notifyDownloadFail();
			if (_downloadHandler != null) {
				NXPatcher.Error error = NXPatcher.Error.build(getApplicationContext(), errorCode, statusMsg);
				_downloadHandler.onError(error);
				_downloadHandler = null;

				NXPatcherDownloadService.this.stop();
			}
		}

		/**
		 * Progress equals the saved bytes plus the manager's increment minus the bytes thrown away
		 * by retries, clamped at 0. Example: 1,000 saved, an increment of 5,000 and 500 retried
		 * give 5,500. Forwarding to the handler and the notification is throttled to once per 100
		 * ms and moved to the worker thread, while the report always receives the raw increment.
		 */
		@Override
		public void onProgress(long increment) {
			_downloadedSize = (_prevDownloadedSize + increment - _retryDownloadedSize > 0) ? _prevDownloadedSize + increment - _retryDownloadedSize: 0;

			long curTime = System.currentTimeMillis();
			NXReport.getInstance().saveDownloadSizeReal(increment);

			if (_downloadManager.isManagerRunning() && (curTime - _prevTime) > 100) {
				_prevTime = curTime;
				_workerThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						if (_downloadHandler != null) {
							_downloadHandler.onProgress(_downloadedSize, _prevDownloadedCount + _completedFileIndex);
						}

						notifyDownloadProgress();
					}
				});
			}

		}

		/**
		 * Called when a task pauses on a network problem. On the worker thread the file is queued.
		 * If the network is already usable, every queued file is requested again at once;
		 * otherwise a paused notice is shown and the disconnect poll starts after 5 seconds,
		 * reusing an existing poll object.
		 */
		@Override
		public void onPause(String path, long speed) {

			_workerThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					pauseFilesList.add(getDownloadCompleteFile(path));
					boolean isNetworkEnable = NXSystemInfo.isAvailableNetworkStateWithConfig(getApplicationContext());
					NXLog.i("Download Task Paused by network issue. Network State with Config = " + isNetworkEnable);
					if (isNetworkEnable ) {

						for (NXPatcher.File file : pauseFilesList) {
							_downloadManager.requestDownload(getApplicationContext(), file);
						}

						pauseFilesList.clear();
					} else {
						NXLog.i("Download Stopped due to network Issue. Plz check network connection.");
						notifyDownloadPause();
						if (_networkDisconnectRunnable == null)
							_networkDisconnectRunnable = new NetworkDisconnectRunnable();
						if (_workerThreadHandler != null)
							_workerThreadHandler.postDelayed(_networkDisconnectRunnable, 1000 * 5);
					}
				}
			});
		}

		/**
		 * Cancels any completion notice left from a previous run, then enters the foreground with
		 * the ongoing notification; from Android Q the dataSync service type is passed.
		 */
		private void startForegroundWithNotification() {

			NXPatcherNXLog.getInstance().sendLocalPushNXLog(NXSystemInfo.getAppName(getApplicationContext()), NXPatcher.getConfig().getDownloadProgressMessage());
			getNotiManager(getApplicationContext()).cancel(COMPLETE_NOTIFICATION_ID);
			Notification notification = new NXPatcherNotificationBuilder(getApplicationContext()).buildForegroundNotification(getApplicationContext());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
			} else {
				startForeground(NOTIFICATION_ID, notification);
			}
		}

		/**
		 * Values are byte counts for this run only, with saved bytes excluded. Notification
		 * progress takes an int, so when the total exceeds Integer.MAX_VALUE both values are
		 * divided by 10000; a total of 5,000,000,000 bytes with none saved gives a max of 500,000.
		 * A {p} placeholder becomes the percent, capped at 100 with up to two decimals. The
		 * notification is rebuilt at most every 1.2 seconds.
		 */
		private void notifyDownloadProgress() {
			if (!_completed && _downloadHandler != null) {
				int downloadedSize = _totalSize > Integer.MAX_VALUE ? (int) ((_downloadedSize - _prevDownloadedSize) / 10000.0) : (int) (_downloadedSize - _prevDownloadedSize);
				int maxSize = _totalSize > Integer.MAX_VALUE ? (int) ((_totalSize - _prevDownloadedSize) / 10000.0) : (int) (_totalSize - _prevDownloadedSize);

				String progressMessage = NXPatcher.getConfig().getDownloadProgressMessage();
				String message = progressMessage;
				if (message.contains("{p}")) {
					double percent = Math.min((double) downloadedSize / maxSize * 100.0, 100.0);
					NumberFormat numberFormat = NumberFormat.getNumberInstance();
					numberFormat.setMaximumFractionDigits(2);
					message = message.replace("{p}", numberFormat.format(percent) + "%");
				}

				long time = System.currentTimeMillis();
				if (time - prevDate > 1200) {
					Notification notification = new NXPatcherNotificationBuilder(getApplicationContext()).buildProgressNotification(getApplicationContext(), message, progressMessage, downloadedSize, maxSize);
					getNotiManager(getApplicationContext()).notify(NOTIFICATION_ID, notification);
					prevDate = time;
				}
			}
		}

		/**
		 * Shows the paused notice once per pause, and only while the network is still unusable;
		 * synchronized so two callers cannot both pass the flag check, and setPaused(false) lets
		 * it fire again.
		 */
		private synchronized void notifyDownloadPause() {
			if (!_paused && !NXSystemInfo.isAvailableNetworkStateWithConfig(getApplicationContext())) {
				_paused = true;
				String message = NXPatcher.getConfig().getDownloadPausedMessage();
				NXPatcherNXLog.getInstance().sendLocalPushNXLog(NXSystemInfo.getAppName(getApplicationContext()), message);
				Notification notification = new NXPatcherNotificationBuilder(getApplicationContext()).buildFailNotification(getApplicationContext(), message);
				getNotiManager(getApplicationContext()).notify(NOTIFICATION_ID, notification);
			}
		}

		private void cancelNotification() {
			getNotiManager(getApplicationContext()).cancel(NOTIFICATION_ID);
		}

		/**
		 * Uses the completion id, so the notice stays after the ongoing notification is cancelled
		 * or removed.
		 */
		private void notifyDownloadFail() {
			String message = NXPatcher.getConfig().getDownloadFailedMessage();
			NXPatcherNXLog.getInstance().sendLocalPushNXLog(NXSystemInfo.getAppName(getApplicationContext()), message);
			Notification notification = new NXPatcherNotificationBuilder(getApplicationContext()).buildFailNotification(getApplicationContext(), message);
			getNotiManager(getApplicationContext()).notify(COMPLETE_NOTIFICATION_ID, notification);
		}

		private void notifyDownloadComplete() {
			NXPatcherNXLog.getInstance().sendDownloadCompletePushNXLog();
			String message = NXPatcher.getConfig().getDownloadCompletedMessage();
			NXPatcherNXLog.getInstance().sendLocalPushNXLog(NXSystemInfo.getAppName(getApplicationContext()), message);
			Notification notification = new NXPatcherNotificationBuilder(getApplicationContext()).buildCompleteNotification(getApplicationContext(), message);
			getNotiManager(getApplicationContext()).notify(COMPLETE_NOTIFICATION_ID, notification);
		}

		/**
		 * Polls the network once per second after a pause. On reconnect it re-requests the paused
		 * files. If 60 seconds pass since this object was created (not since the latest pause),
		 * the run fails with a connection error and the service tears down. cancel both sets the
		 * flag and removes queued posts, so a run that was already dequeued also returns.
		 */
		public class NetworkDisconnectRunnable implements Runnable {
			private final int INTERVAL = 1000;
			private final long TIME_OUT = 1000 * 60;
			private final long START_TIME = System.currentTimeMillis();
			private volatile boolean isCancelled = false;

			public void cancel() {
				isCancelled = true;
				if (_workerThreadHandler != null) {
					_workerThreadHandler.removeCallbacks(this);
				}
			}

			@Override
			public void run() {
				if (isCancelled ==false) {
					if (NXSystemInfo.isAvailableNetworkStateWithConfig(getApplicationContext())) {
						for (NXPatcher.File file : pauseFilesList) {
							_downloadManager.requestDownload(getApplicationContext(), file);
						}
						pauseFilesList.clear();
						releaseNetworkDisconnectRunnable();
						return;
					}

					long time = System.currentTimeMillis();
					if ((time - START_TIME) > TIME_OUT) {
						// Same teardown as onCancel, with the releases run before the worker
						// handler is nulled.
						stopForeground(true);
						notifyDownloadFail();
						if (_downloadHandler != null) {
							_downloadHandler.onError(NXPatcher.Error.connectionError());
						}
						_downloading = false;
						releaseNetworkDisconnectRunnable();
						releaseReportDownloadSpeedRunnable();
						quitDiffPatchHandler();
						_workerThreadHandler = null;

						if (_receiver != null) {
							unregisterReceiver(_receiver);
							_receiver = null;
						}
						if (_downloadHandler != null) {
							_downloadHandler = null;
						}
						// After the handler is cleared, so the cancel does not report a stop after the error.
						NXPatcherDownloadService.this.stop();

						unregisterAppLifeCycle();

						stopSelf();
						return;
					}

					if (_workerThreadHandler != null) {
						_workerThreadHandler.postDelayed(this, INTERVAL);
					}
				}
			}
		}

		/**
		 * Maps a callback path to its file. A diff download arrives as the file's temp path plus
		 * .xd3, so the suffix is cut at its last occurrence; for example, .../grp/a.bin.xd3 looks
		 * up .../grp/a.bin. Unknown paths return null.
		 */
		private NXPatcher.File getDownloadCompleteFile(String path) {
			if (path.endsWith(".xd3")) {
				return (NXPatcher.File)_downloadingInfo.get(path.substring(0, path.lastIndexOf(".xd3")));
			} else {
				return (NXPatcher.File)_downloadingInfo.get(path);
			}
		}


		/**
		 * Returns 0 for a path that has never failed.
		 */
		private int getDownloadingFailCount(String path) {
			int retryCount = 0;
			if (_downloadFailFiles != null) {
				if (_downloadFailFiles.get(path) != null) {
					retryCount = _downloadFailFiles.get(path);
				}
			}
			return retryCount;
		}

		/**
		 * Stores the given count plus one, so passing in the value just read increments it.
		 */
		private void putDownloadingFailFile(String path, int value) {
			if (_downloadFailFiles == null) {
				_downloadFailFiles = new HashMap<>();
			}
			_downloadFailFiles.put(path, value + 1);
		}

		/**
		 * Discards the partial temp file of the diff or full download. While the fail count is
		 * below 3, it rolls back that file's bytes and requests it again. Example: 3,000 bytes on
		 * disk, of which 1,000 were saved before this run, adds 2,000 to _retryDownloadedSize and
		 * removes 1,000 from _prevDownloadedSize. The count is bumped on every call, including
		 * past the limit.
		 */
		private void retryDownload(Context context, String path) {
			// 다운로드에 문제가 생기면 retry, 그래도 안될 경우 fail
			// retry logic
			if (context == null || _downloadingInfo == null || getDownloadCompleteFile(path) == null) {
				return;
			}

			long currentDownloadSize = 0;
			long prevDownloadSize = 0;
			NXPatcher.File file = getDownloadCompleteFile(path);
			NXPatcherFile.FileState state = file.getFileState();
			if (state == NXPatcherFile.FileState.NeedBDiffDownload) {
				currentDownloadSize = NXFileManager.getFileSizeInTemp(context, file.getGroupName(), file.getBDiffFile().getPath());
				prevDownloadSize = file.getBDiffFile().getDownloaded();
				NXFileManager.deleteTempFile(context, NXFileManager.pathCombine(file.getGroupName(), file.getBDiffFile().getPath()));
			} else {
				currentDownloadSize = NXFileManager.getFileSizeInTemp(context, file.getGroupName(), file.getPath());
				prevDownloadSize = file.getDownloaded();
				NXFileManager.deleteTempFile(context, NXFileManager.pathCombine(file.getGroupName(), file.getPath()));
			}
			int downloadingFailCount = getDownloadingFailCount(path);
			if (downloadingFailCount < MAX_RETRY_COUNT) {
				_retryDownloadedSize += (currentDownloadSize - prevDownloadSize);
				_prevDownloadedSize -= prevDownloadSize;
				if (file.getFileState() == NXPatcherFile.FileState.NeedBDiffDownload) {
					file.getBDiffFile().setDownloaded(0);
				} else {
					file.setDownloaded(0);
				}
				_downloadingInfo.put(path, file);

				_downloadManager.requestDownload(getApplicationContext(), file);
				NXLog.d("retryDownload : " + file.getPath());
			} else {
				NXLog.e("Can't start download file : " + path);
			}
			putDownloadingFailFile(path, downloadingFailCount);
		}

		/**
		 * Sets or clears the flag that limits notifyDownloadPause to one notice per pause.
		 */
		public void setPaused(boolean paused) {
			_paused = paused;
		}

		/**
		 * Acts only while the worker handler exists, which is why teardown calls it before nulling
		 * that handler.
		 */
		private void releaseNetworkDisconnectRunnable() {
			if (_workerThreadHandler != null) {
				if (_networkDisconnectRunnable != null) {
					_networkDisconnectRunnable.cancel();
					_networkDisconnectRunnable = null;
				}
			}
		}

		/**
		 * Removes the pending 5-minute speed report; like releaseNetworkDisconnectRunnable, it
		 * does nothing once the worker handler is null.
		 */
		private void releaseReportDownloadSpeedRunnable() {
			if (_workerThreadHandler != null) {
				if (_reportDownloadSpeedRunnable != null) {
					_workerThreadHandler.removeCallbacks(_reportDownloadSpeedRunnable);
					_reportDownloadSpeedRunnable = null;
				}
			}
		}
	}
	
	/**
	 * Registers once per service instance. Any activity resume or pause flips _appForeground and
	 * informs the handler, with onChangeAppState(true) meaning the app went to the background;
	 * switching between two of the app's activities reports a pause followed by a resume.
	 */
	private void registerAppLifeCycle(){
		if(callbacks == null){
			callbacks = new Application.ActivityLifecycleCallbacks() {
				
				@Override
				public void onActivityResumed(Activity activity) {
					if(_appForeground == false) {
						_appForeground = true;
						if (_downloadHandler != null) {
							_downloadHandler.onChangeAppState(false);
						}
					}
				}
				
				@Override
				public void onActivityPaused(Activity activity) {
					if(_appForeground == true) {
						_appForeground = false;
						if (_downloadHandler != null) {
							_downloadHandler.onChangeAppState(true);
						}
					}
				}
				
				@Override
				public void onActivityStopped(Activity activity) {
				}
				
				@Override
				public void onActivitySaveInstanceState(Activity activity,
						Bundle outState) {
				}
				
				@Override
				public void onActivityStarted(Activity activity) {
				}
				
				@Override
				public void onActivityDestroyed(Activity activity) {
				}
				@Override
				public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				}
			};
			getApplication().registerActivityLifecycleCallbacks(callbacks);
		}
	}

	/**
	 * callbacks is nulled after unregistering, so the several teardown paths that call this
	 * unregister only once.
	 */
	private void unregisterAppLifeCycle(){
		Application app = getApplication();
		if(callbacks != null){
			app.unregisterActivityLifecycleCallbacks(callbacks);
			callbacks= null;
		}
	}

	/**
	 * Client-side receiver of download events; this class passes true to onChangeAppState when the
	 * app goes to the background and false when it returns, and onComplete receives the map keyed
	 * by temp path.
	 */
	interface IDownloaderHandler {
		void onDownloaded(String filePath, String stringFormat);
		void onChangeAppState(boolean state);
	   void onProgress(long downloadedSize, int downloadedCount);
		void onStop();
		void onComplete(Map<String, NXPatcher.File> updateFiles);
		void onError(NXPatcher.Error error);
	}

	/**
	 * Lets NXBroadcastReceiver report connectivity changes, which the service answers with
	 * handleNetworkChange.
	 */
	interface IBroadcastReceiverCallback {
		void onConnectivityChanged();
	}
}

package com.callalin.pub.bar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.callalin.pub.bar.util.NXApplicationUtil;
import com.callalin.pub.bar.util.NXPatcherNXLog;
import com.callalin.pub.bar.util.NXReflection;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @type            class
 * @brief           NXPatcher의 객체.
 * @details         NXPatcher의 모든 API를 포함하고있는 클래스입니다.
 */
@Keep
public class NXPatcher {
	/** 패처 그룹에 지정되어 있을 기본 그룹 이름 */
	static String DEFAULT_GROUP_NAME = "default";

	/** 패처 그룹에 지정되어 있을 EVE 기본 그룹 이름 */
	static String EVE_RESOURCE_GROUP_NAME = "nxpatch_eve";
	/**
	 * @type             class
	 * @brief            빌드 및 패치 버전 상태
	 */
	@Keep
	public static class Status {

		/**
		 * @type              enum
		 * @brief             빌드 버전 상태
		 * @details           에러, 최신 상태, 업데이트 필요, 업데이트 가능 상태를 나타냅니다.
		 */
		@Keep
		public enum Build {
			/**
			 * @brief 버전 체크 시 에러 발생
			 */
            Error(-1),
			/**
			 * @brief 사용 중인 빌드버전이 최신버전일 경우
			 */
			Latest(0),
			/**
			 * @brief 빌드 버전 업데이트가 꼭 필요한 상태일 경우
			 */
			UpdateNeeded(1),
			/**
			 * @brief 빌드 버전 업데이트가 선택적으로 실행 가능한 상태일 경우
			 */
			UpdateAvailable(2);

			/**
			 * Each constant stores a fixed integer that getCode returns unchanged; for example,
			 * UpdateAvailable gives 2 and Error gives -1.
			 */
			Build(int value) {
				this.value = value;
			}

			/**
			 * Set once by the constructor and never changed, so a constant's code is stable for
			 * the lifetime of the process.
			 */
			private final int value;

			/**
			 * @public
			 * @brief 이 값의 옵션 코드를 반환합니다.
			 */
            public int getCode() {
                return value;
            }
        }
		/**
		 * @type             enum
		 * @brief            패치 버전 상태
		 * @details          에러, 최신 상태, 패치 업데이트 필요, 다운로드 진행중, 일시 중지 상태를 나타냅니다.
		 */
		@Keep
		public enum Patch {
			/**
			 * @brief 버전 체크 시 에러 발생
			 */
            Error(-1),
			/**
			 * @brief 사용 중인 패치버전이 최신버전일 경우
			 */
			Latest(0),
			/**
			 * @brief 패치 버전 업데이트가 꼭 필요한 상태일 경우
			 */
			UpdateNeeded(1),
			/**
			 * @brief 패치 진행중인 상태일 경우
			 */
			Downloading(2),
			/**
			 * @brief 패치가 일시 중지된 경우
			 */
			Paused(3);

			/**
			 * Same scheme as Build: Latest gives 0, Downloading 2 and Paused 3, and Error is the
			 * only negative code.
			 */
			Patch(int value) {
				this.value = value;
			}

			/**
			 * @public
			 * @brief 이 값의 옵션 코드를 반환합니다.
			 */
            public int getCode() {
                return value;
            }

            private final int value;

        }
    }

    /** public 메소드의 접근에 필요한 컨텍스트*/
    private static WeakReference<Context> _contextRef = null;

    /** 클라이언트 패치 설정 */
    private static Config _config;

    /** 현재 조회된 버저닝 서버 버전 */
    private static Version _version;

    /** 현재 조회된 버저닝 패치 데이터 */
    private static Patch _patch;

    /** 현재 조회된 빌드상태 */
    private static BuildStatus _buildStatus;

    /** 현재 조회된 패치상태 */
    private static PatchStatus _patchStatus;

    /** 현재 조회된 패치 버전 정보, */
    @Deprecated
    private static PatchInformation _patchInfo;

    /** 패치 중일때 다운로드 정보 */
    private static DownloadInformation _downloadInformation;

    /** 다운로드 대상 그룹 리스트*/
    private static Set<String> _downloadingGroupList = new HashSet<>();

    /**
     * True once StartDownloadAsyncTask has started and bound the service, and reset to false when
     * analyzeResource finishes. While it is true, startDownloadInternal reloads the saved group
     * list and analyzes those groups again before it starts.
     */
    private static boolean _oldAnalyzing = false;

    /**
     * Starts true. It is updated from the service's onChangeAppState and from NXApplicationUtil
     * when a download starts. onProgress forwards progress to the handler only while this is true.
     */
    private static boolean _appForeground = true;

    /**
     * Collects one {app_state, timestamp} object per foreground or background change, with "b" for
     * background and "f" for foreground. It is reset to null before each download starts and is
     * passed to every download-result report.
     */
    private static JSONArray _appStates = null;

    /** 다운로드 진행 중 전달받은 다운로드된 크기 */
    private static long _downloadedSize = 0L;

    /** 다운로드 진행 중 전달받은 다운로드된 파일 개수 */
    private static int _downloadedCount = 0;

    /**
     * Weak reference to the context registered together with the download handler. When the
     * referent has been collected, the service callbacks clear both this reference and the
     * handler, so no callback reaches a handler whose context is gone.
     */
    private static java.lang.ref.WeakReference<Context> _downloadContextRef;

    /**
     * Holds either an IDownloadHandler or a deprecated IDownloadResultHandler; every dispatch path
     * branches on instanceof to choose which callbacks to call.
     */
    private static IInternalDownloadHandler _patcherDownloadHandler;

    /**
     * Set true only when XDelta3Patcher.load() in loadNativeLibrary returns without throwing; any
     * error or exception there leaves it false.
     */
    private static boolean _isXDeltaAvailable = false;

    // Check Version Async Task Handler Thread
    // バージョンチェックのための非同期タスクのハンドラースレッド
    private static Handler _checkVersionHandlerThread = null;

    /** 체크 버전 진행중이면 true */
    private static volatile boolean _checkVersionInProgress = false;

    /**
     * Created once and reused. unbindService in OnCompleteAsyncTask must receive the same instance
     * that bindService was given, which this sharing guarantees.
     */
    private static ServiceConnection _downloaderConnection = null;

    /**
     * Set in onServiceConnected and cleared on disconnect or after completion.
     * StopDownloadAsyncTask calls stop on it directly when present and otherwise binds first.
     */
    private static NXPatcherDownloadService.DownloaderBinder _binder = null;

    /** Set when a stop binds to the service; the connection then stops instead of starting. */
    private static boolean _stopOnConnect = false;

    /**
     * The single progress handler that the connection registers with every binder, so all service
     * events pass through the static state updated here.
     */
    private static NXPatcherDownloadService.IDownloaderHandler _downloaderHandler = new NXPatcherDownloadService.IDownloaderHandler() {
        @Override
        public void onChangeAppState(boolean inBackground) {
            // The service reports "in background", so the flag is inverted before it is stored as
            // the foreground state.
            setAppForeground(!inBackground);
            if (getAppStates() == null) {
                setAppStates(new JSONArray());
            }

            // A fresh array is created lazily, because startDownloadInternal resets _appStates to
            // null before each download.
            JSONObject obj = new JSONObject();
            try {
                // The object goes into the array before its fields are filled; JSONArray keeps the
                // reference, so the fields written afterwards still appear in the array.
                getAppStates().put(obj);
                obj.put("app_state", inBackground ? "b" : "f");
                obj.put("timestamp", System.currentTimeMillis());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onComplete(Map<String, File> failedDownloadFiles) {
            // If a single file is in the DownloadFail state, the whole completion goes to the
            // failure path and OnCompleteAsyncTask does not run, so no temporary files are moved
            // into the resources. An empty map counts as success.
            for (File f : failedDownloadFiles.values()) {
                if (f.getFileState() == NXPatcherFile.FileState.DownloadFail) {
                    dispatchFailedFilesDownload(failedDownloadFiles);
                    return;
                }
            }

            // Success work such as hashing, pruning and moving files runs off the main thread, and
            // its result is delivered in onPostExecute.
            new OnCompleteAsyncTask().execute();
        }

        @Override
        public void onDownloaded(String filePath, String fileHash) {
            // The patch model is updated first, so the file already counts as Completed when the
            // handler's per-file callback runs.
            markFileDownloaded(filePath);
            // Deprecated handlers receive onDownloaded and current handlers receive
            // onFileDownloaded with the same path and hash.
            if (getPatcherDownloadHandler() instanceof IDownloadResultHandler) {
                ((IDownloadResultHandler) getPatcherDownloadHandler()).onDownloaded(filePath, fileHash);
            } else if (getPatcherDownloadHandler() instanceof IDownloadHandler) {
                ((IDownloadHandler) getPatcherDownloadHandler()).onFileDownloaded(filePath, fileHash);
            }
        }

        @Override
        public void onError(Error error) {
            // A collected registration context means the caller is gone, so the handler is dropped
            // and the error is not delivered.
            if (getDownloadContextRef() == null || getDownloadContextRef().get() == null) {
                setDownloadContextRef(null);
                setPatcherDownloadHandler(null);
            }

            // With no registered handler the error is discarded here; nothing else records it.
            if (getPatcherDownloadHandler() != null) {
                dispatchDownloadError(error, getPatcherDownloadHandler());
            }
        }

        @Override
        public void onProgress(long downloadedSize, int downloadedCount) {
            // Progress is ignored until a check or startDownload has created DownloadInformation.
            if (getDownloadInformation() != null) {
                // Clamped to the total. For example, a total of 1000 with a reported 1024 is
                // stored as 1000, while the unclamped 1024 still goes into _downloadedSize below.
                getDownloadInformation().setDownloadedByte(Math.min(getDownloadInformation().getTotalByte(), downloadedSize));
                getDownloadInformation().setDownloadedFileCount(downloadedCount);

                // The raw service values are kept apart from DownloadInformation, without
                // clamping.
                setDownloadedCount(downloadedCount);
                setDownloadedSize(downloadedSize);

                // Same context check as onError, repeated on every progress tick so that a
                // collected caller is released quickly.
                if (getDownloadContextRef() == null || getDownloadContextRef().get() == null) {
                    setDownloadContextRef(null);
                    setPatcherDownloadHandler(null);
                }

                // Background progress updates are counted but not forwarded; the next foreground
                // tick delivers the current totals.
                if (getPatcherDownloadHandler() != null && isAppForeground()) {
                    sendDownloadProgress(getPatcherDownloadHandler());
                }
            }
        }

        @Override
        public void onStop() {
            // The handler is dropped before dispatch when its context is gone, so onStop then has
            // no effect at all.
            if (getDownloadContextRef() == null || getDownloadContextRef().get() == null) {
                setDownloadContextRef(null);
                setPatcherDownloadHandler(null);
            }

            if (getPatcherDownloadHandler() != null) {
                if (getPatcherDownloadHandler() instanceof IDownloadResultHandler) {
                    ((IDownloadResultHandler) getPatcherDownloadHandler()).onStop();
                } else if (getPatcherDownloadHandler() instanceof IDownloadHandler) {
                    // Holds the current patch version, or 0 when no patch is loaded, and is passed
                    // to both the report and the handler.
                    int evePatchVersion = 0;
                    if (getPatch2() != null) {
                        evePatchVersion = getPatch2().getPatchVersion();
                    }
                    // Current handlers learn of a stop through onComplete with
                    // Error.userCancelled. init and validateResource wait for exactly that code
                    // before they request a version.
                    NXReport.getInstance().reportDownloadResult(getContext(), evePatchVersion, getAppStates(), Error.userCancelled());
                    ((IDownloadHandler) getPatcherDownloadHandler()).onComplete(null, evePatchVersion, Error.userCancelled());
                }
            }
        }
    };

    static void setBuildStatus(BuildStatus _buildStatus) {
        NXPatcher._buildStatus = _buildStatus;
    }

    static void setCheckVersionInProgress(boolean _checkVersionInProgress) {
        NXPatcher._checkVersionInProgress = _checkVersionInProgress;
    }

    /**
     * Synchronized test-and-set. The first caller gets true; later callers get false until a
     * finish method clears the flag, and every public caller that gets false returns without
     * calling its handler.
     */
    private static synchronized boolean tryBeginCheckVersion() {
        if (_checkVersionInProgress) {
            return false;
        }
        _checkVersionInProgress = true;
        return true;
    }

    /**
     * Package-level setters and getters below give the nested task classes and helper files access
     * to the shared static snapshot.
     */
    static void setDownloadContextRef(WeakReference _downloadContextRef) {
        NXPatcher._downloadContextRef = _downloadContextRef;
    }

    static void setDownloadInformation(DownloadInformation _downloadInformation) {
        NXPatcher._downloadInformation = _downloadInformation;
    }

    static void setDownloadedCount(int _downloadedCount) {
        NXPatcher._downloadedCount = _downloadedCount;
    }

    static void setDownloadedSize(long _downloadedSize) {
        NXPatcher._downloadedSize = _downloadedSize;
    }

    static void setDownloadingGroupList(Set _downloadingGroupList) {
        NXPatcher._downloadingGroupList = _downloadingGroupList;
    }

    static void setOldAnalyzing(boolean _oldAnalyzing) {
        NXPatcher._oldAnalyzing = _oldAnalyzing;
    }

    static void setPatch(Patch _patch) {
        NXPatcher._patch = _patch;
    }

    static void setPatchInfo(PatchInformation _patchInfo) {
        NXPatcher._patchInfo = _patchInfo;
    }

    static void setPatchStatus(PatchStatus _patchStatus) {
        NXPatcher._patchStatus = _patchStatus;
    }

    static void setPatcherDownloadHandler(IInternalDownloadHandler _patcherDownloadHandler) {
        NXPatcher._patcherDownloadHandler = _patcherDownloadHandler;
    }

    static void setVersion(Version _version) {
        NXPatcher._version = _version;
    }

    /**
     * Package-level wrappers from here to applyDownloadFiles forward unchanged to private
     * implementations, so other classes in the package can start those steps.
     */
    static void runAnalyzeResource(Context context, Set<String> groupList, boolean verifyMode, PatchStatus tempPatchStatus, DownloadInformation tempDownInfo, ICheckResourceHandler handler) {
        analyzeResource(context, groupList, verifyMode, tempPatchStatus, tempDownInfo, handler);
    }

    static void removeFilesNotInPatch(Context context) {
        deleteFilesNotInPatch(context);
    }

    static void dispatchCheckPatchVersionResult(PatchStatus patchStatus, Error e, String[] groups, ICheckPatchVersionHandler handler) {
        finishCheckPatchVersion(patchStatus, e, groups, handler);
    }

    static void dispatchCheckResourceResult(final PatchStatus patchStatus, final DownloadInformation downloadInformation, final Error error, final ICheckResourceHandler handler) {
        finishCheckResource(patchStatus, downloadInformation, error, handler);
    }

    static void dispatchDownloadResult(final Map<String, String> downloadedFileHashMap, IInternalDownloadHandler handler) {
        finishDownload(downloadedFileHashMap, handler);
    }

    static void dispatchDownloadError(final Error e, IInternalDownloadHandler handler) {
        finishDownloadWithError(e, handler);
    }

    static void dispatchFailedFilesDownload(Map<String, File> failedDownloadFiles) {
        finishDownloadWithFailedFiles(failedDownloadFiles);
    }

    static void dispatchInitResult(boolean success, Error e, IPatcherInitHandler handler) {
        finishInit(success, e, handler);
    }

    static void dispatchValidateResourceResult(Error e, IValidateResourceHandler handler) {
        finishValidateResource(e, handler);
    }

    static ServiceConnection obtainDownloaderConnection() {
        return getDownloaderConnection();
    }

    static void sendTrackingEvent(String event) {
        invokeTrackingEventMethod(event);
    }

    static void clearAllPatchData(Context context) {
        removeAllPatchData(context);
    }

    static void notifyDownloadProgress(IInternalDownloadHandler handler) {
        sendDownloadProgress(handler);
    }

    static void applyDownloadFiles(String[] fileList) {
        setDownloadFiles(fileList);
    }

    /**
     * Posted to the check-version thread, so the analysis is serialized with the other version
     * checks. The caller must already hold the in-progress flag, which dispatchCheckResourceResult
     * clears at the end.
     */
    private static void analyzeResource(final Context context, final Set<String> groupList, final boolean verifyMode, final PatchStatus tempPatchStatus, final DownloadInformation tempDownInfo, final ICheckResourceHandler handler) {
        getCheckVersionHandlerThread().post(new Runnable() {
            @Override
            public void run() {
                // Analysis fills the patch's download target files, sizes and counts, which the
                // completion callback then reads back.
                getPatch2().analyze(context, groupList, verifyMode, new NXPatcherPatch.IAnalyzeProgressHandler() {
                    @Override
                    public void onComplete(long previousDownloadSize) {
                        // A positive previousDownloadSize means earlier partial downloads exist.
                        // The previous counters are set before the current ones, because
                        // DownloadInformation subtracts the previous value; for example, prev 300
                        // followed by setDownloadedByte(300) leaves the current download at 0.
                        if (previousDownloadSize > 0) {
                            tempDownInfo.setPrevDownloadedByte(getPatch2().getDownloadedSize());
                            tempDownInfo.setPrevDownloadedFileCount(getPatch2().getDownloadedFileCount());

                            tempDownInfo.setDownloadedByte(getPatch2().getDownloadedSize());
                            tempDownInfo.setDownloadedFileCount(getPatch2().getDownloadedFileCount());
                        }

                        // Set after the previous counters for the same reason: with a total of
                        // 1000 and prev 300, the current download's total becomes 700.
                        tempDownInfo.setTotalByte(getPatch2().getTotalSize());
                        tempDownInfo.setTotalFileCount(getPatch2().getTotalCount());

                        // Clearing the flag here stops the next startDownload from running this
                        // analysis a second time.
                        setOldAnalyzing(false);

                        // A null map skips both branches: the status passed in is kept and the
                        // download list is left unchanged.
                        Map<String, File> targetFiles = getPatch2().getDownloadTargetFiles();
                        if (targetFiles != null) {
                            // Nothing remains to download, so the temporary patch version is
                            // recorded, the new versions are saved for these groups, and any
                            // temporary downloads are moved into the resource directory before the
                            // status is reported as Latest.
                            if (targetFiles.isEmpty()) {
                                NXFileManager.setTempPatchVersionAlreadyExistInPatch(context);

                                NXSystemInfo.setPatchDownloadingVersions(context, getPatch2().getPatchVersion(), groupList);
                                NXFileManager.moveTempDownloadToResourceByGroupList(context, groupList);
                                tempPatchStatus.setStatus(Status.Patch.Latest);
                            } else {
                                // A Paused status computed earlier is kept, so the caller can tell
                                // a resumable download from a new one.
                                if (tempPatchStatus.getStatus() != Status.Patch.Paused) {
                                    tempPatchStatus.setStatus(Status.Patch.UpdateNeeded);
                                }
                                // The group list is saved to storage so that a later startDownload
                                // in the old-analyzing path, or after a restart, can reload it.
                                NXFileManager.saveDownloadingGroupList(context, groupList);

                                // Added to, not replaced, so groups from earlier checks in the
                                // same session stay in the download set.
                                getDownloadingGroupList().addAll(groupList);

                                // Passing the map's own keys makes setDownloadFiles rebuild the
                                // download order in the map's iteration order, which discards any
                                // order set earlier with setFileList.
                                applyDownloadFiles(getPatch2().getDownloadTargetFiles().keySet().toArray(new String[]{}));
                            }
                        }

                        // The temporary objects become the shared snapshot only at the end, so
                        // readers never see a half-filled DownloadInformation through these
                        // fields.
                        setPatchStatus(tempPatchStatus);
                        setDownloadInformation(tempDownInfo);

                        // This clears _checkVersionInProgress and reports the result before
                        // calling the handler.
                        dispatchCheckResourceResult(getPatchStatus2(), getDownloadInformation(), null, handler);
                    }

                    @Override
                    public void onProgress(int progress, int maxProgress) {
                        // Progress is passed straight through on the thread that delivers it,
                        // without touching the in-progress flag.
                        handler.onCheckResourceProgress(progress, maxProgress);
                    }
                });
            }
        });
    }

    static void markFileDownloaded(String filePath) {
        setFileDownloadCompleted(filePath);
    }

    static void persistDownloadingInfo(Context context) {
        storeDownloadingInfo(context);
    }

    static void extractObb(Context context) {
        unzipOBB(context);
    }

    /**
     * With no Version stored, this returns an Error status and does not read the groups or local
     * storage.
     */
    static PatchStatus createPatchStatus(@NonNull Context context, @NonNull Set<String> groupList) {
        Version version = _version;
        if (version == null) {
            PatchStatus patchStatus = new PatchStatus();
            patchStatus.setStatus(Status.Patch.Error);
            return patchStatus;
        }
        // The constructor decides between Latest, Downloading, Paused and UpdateNeeded, and may
        // delete stale temporary group data along the way.
        return new PatchStatus(context, version, groupList);
    }

    private static void deleteFilesNotInPatch(Context context) {
        // Builds the union of file paths across all groups; for example, groups holding {a,b} and
        // {b,c} give {a,b,c}, and NXFileManager deletes stored files outside that set. _patch must
        // be non-null.
        Map<String, Map<String, File>> groupFiles = _patch.getFiles();
        Set<String> filePaths = new HashSet<>();
        for (String group : groupFiles.keySet()) {
            filePaths.addAll(groupFiles.get(group).keySet());
        }
        NXFileManager.deleteFilesNotIn(context, filePaths);
    }

    /**
     * Fetches the patch data and then the EVE resource data for the current patch. The handler is
     * called once, with an error only when the patch data step fails.
     */
    static void downloadPatchData(@NonNull final Context context, final NXPatcherPatch.CompleteDownloadPatchDataHandler handler) {
        NXPatcherPatch patch = _patch;
        if (patch == null) {
            handler.onComplete(Error.createPatchDataFailed());
            return;
        }

        // The second download starts only after the first has succeeded; a patch-data error ends
        // the sequence at once.
        patch.downloadPatchData(context, e -> {
            if (e != null) {
                handler.onComplete(e);
                return;
            }
            // EVE 리소스 데이터 결과와 관계없이 성공으로 전달
            _patch.downloadEveResourceData(context, eveError -> handler.onComplete(null));
        });
    }

    /**
     * @public
     * @brief          현재 클라이언트 패치 설정을 반환합니다.
     * @details        설정이 없으면 기본 설정을 생성하여 반환합니다.
     */
    public static Config getConfig() {
        // Lazily creates a default Config, which also reads the system debug property, so
        // getConfig never returns null.
        if (_config == null) {
            _config = new Config();
        }
        return _config;
    }

    /**
     * Returns null both before any call has stored a context and after the application context has
     * been collected.
     */
    public static Context getContext() {
        if (_contextRef != null && _contextRef.get() != null) {
            return _contextRef.get();
        }

        return null;
    }

    private static ServiceConnection getDownloaderConnection() {
        // Built once and reused, so bind and unbind always refer to the same connection object.
        if (_downloaderConnection == null) {
            _downloaderConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName className, IBinder service) {
                    NXLog.d("Downloader is bound.");
                    // The cast requires that the bound service returns a DownloaderBinder from
                    // onBind.
                    setBinder((NXPatcherDownloadService.DownloaderBinder) service);
                    // The progress handler is registered before start or stop, so no service event
                    // can arrive before someone is listening.
                    getBinder().registerProgressHandler(getDownloaderHandler());
                    // The flag is cleared before stopping so that the next bind, made by a new
                    // download, starts the service instead of stopping it.
                    if (_stopOnConnect) {
                        _stopOnConnect = false;
                        getBinder().stop();
                    } else {
                        getBinder().start();
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    NXLog.i("Downloader is unbound");

                    // With the binder cleared, the next stop falls back to binding again instead
                    // of calling a dead binder.
                    setBinder(null);
                }
            };
        }

        return _downloaderConnection;
    }

    /**
     * @public
     * @brief          패치 대상 파일 리스트를 반환합니다.
     * @details
     */
	public static String[] getFileList() {
        // Copies the target file keys in the map's iteration order; for example, three targets
        // give an array of length 3. Returns null when no patch or target map exists yet.
        if (_patch != null && _patch.getDownloadTargetFiles() != null) {
            String[] setArray = new String[_patch.getDownloadTargetFiles().size()];
            int count = 0;
            // The array size comes from the same map the loop walks, so every slot gets filled.
            for (String s : _patch.getDownloadTargetFiles().keySet()) {
                setArray[count] = s;
                count++;
            }
            return setArray;
        }
        return null;
    }

    /**
     * @public
     * @brief          패치된 파일의 전체 경로를 반환합니다.
     * @details
     */
	public static String getFilePath(Context context, String path) {
        return NXFileManager.getFilePath(context, path);
    }

    /**
     * @public
     * @brief          패치된 리소스의 루트폴더를 반환합니다.
     * @details
     */
	public static String getFileRoot(Context context) {
        // Returns null when NXFileManager has no resource directory; otherwise returns that
        // directory's absolute path.
        if (NXFileManager.getResourceDirectoryPath(context) == null) {
            return null;
        }
        return NXFileManager.getResourceDirectoryPath(context).getAbsolutePath();
    }

    /**
     * An empty string, not null, stands for "no patch loaded", so callers can concatenate without
     * a null check.
     */
    static String getPatchFileBaseUrl() {
        if (_patch != null) {
            return _patch.getPatchFileBaseUrl();
        } else {
            return "";
        }
    }

    /**
     * @public
     * @brief          SDK의 버전을 반환합니다.
     * @details
     */
	public static String getSdkVersion() {
        return NXSystemInfo.getSdkVersion();
    }

    static boolean isAppForeground() {
        return _appForeground;
    }

    static org.json.JSONArray getAppStates() {
        return _appStates;
    }

    /**
     * @public
     * @brief          패치 SDK의 시작이며 버전 정보를 조회합니다.
     * @param context  호출 부모 context
     * @param handler  init의 결과를 콜백으로 전달합니다.
     */
    public static void init(Context context, IPatcherInitHandler handler) {
        // Runs even when handler is null, so a call with a null handler still resets the default
        // directory.
        NXFileManager.resetDefaultDirectory();

        // Without a handler there is nothing to report to, so no version request, report or
        // library load happens.
        if (handler == null) {
            return;
        }

        if (context != null) {
            // Only the application context is kept, and only weakly; later steps read it back
            // through _contextRef.get().
            _contextRef = new WeakReference<>(context.getApplicationContext());

            WorkManager wmInstance = WorkManager.getInstance(context);
            // Cancels any Wi-Fi notification queued by registerForWiFiConnectedNotification, which
            // uses the same unique work name.
            wmInstance.cancelUniqueWork("DispatchLocalPushWorker");
        }

        // A check is already running, so this call returns and its handler is never called.
        if (!tryBeginCheckVersion()) {
            return;
        }

        _checkVersionInProgress = true;

        // Loaded on every init; load failures are reported but do not stop initialization.
        loadNativeLibrary();

        // Reporting and the debug toast are skipped when no context has ever been stored.
        if (_contextRef != null && _contextRef.get() != null) {
            NXReport.getInstance().init(_contextRef.get());
            NXReport.getInstance().reportInit(_contextRef.get());
            if (getConfig().isDebugMode()) {
                showDebugToast(_contextRef.get());
            }
        }

        // Runs after the version request. On success it fetches the patch data and prunes files
        // outside the patch before reporting success.
        final NXNetwork.CompleteHandler requestVersionHandler = new NXNetwork.CompleteHandler() {
            @Override
            public void onResult(NXResponse response) {
                // When the data is missing but the response carries no error, Error.build returns
                // null, so the handler receives false with a null error.
                if (response.getError() != null || response.getData() == null) {
                    dispatchInitResult(false, Error.build(_contextRef.get(), response.getStatus(), response.getError()), handler);
                    return;
                }

                downloadPatchData(_contextRef.get(), new NXPatcherPatch.CompleteDownloadPatchDataHandler() {
                    @Override
                    public void onComplete(Error e) {
                        if (e != null) {
                            dispatchInitResult(false, e, handler);
                        } else {
                            // Stored files outside the new patch's file lists are removed before
                            // success is reported.
                            removeFilesNotInPatch(_contextRef.get());
                            dispatchInitResult(true, null, handler);
                        }
                    }
                });
            }
        };

        // The SDK config request and the version request start one after another; OBB extraction
        // and the version request share the check thread, so extraction finishes before the
        // request is sent.
        if (!NXPatcherDownloadService.isDownloading()) {
            loadSdkConfig();
            getCheckVersionHandlerThread().post(new Runnable() {
                public void run() {
                    extractObb(_contextRef.get());
                    requestVersion(_contextRef.get(), requestVersionHandler);
                }
            });
        } else {
            // While a download runs, it is stopped first, and the version request follows only on
            // the stop callback. This stop replaces the registered download handler with the one
            // created here.
            stopDownload(context, new IDownloadHandler() {
                @Override
                public void onComplete(Map<String, String> downloadedFileHashMap, int version, Error e) {
                    // Only a stop confirmed with CodeUserCanceled continues to the version
                    // request; any other result leaves init without a callback.
                    if (e != null && Error.codeOf(e) == Error.CodeUserCanceled) {
                        requestVersion(_contextRef.get(), requestVersionHandler);
                    }
                }

                @Override
                public void onDownloadProgress(DownloadInformation downloadInformation) {
                    // Do Nothing
                }

                @Override
                public void onFileDownloaded(String filePath, String fileHash) {
                    // Do Nothing
                }
            });
    }
}

    /**
     * Clears the version, patch, status and download snapshot before each version request, so a
     * failed request leaves no stale data. Config, context references, the download handler, the
     * binder and the in-progress flag are kept.
     */
    static void initializeClassVariable() {
        _version = null;
        _patch = null;
        _buildStatus = null;
        _patchStatus = null;
        _patchInfo = null;
        _downloadInformation = null;
        // A new set is created, so a set that another class obtained earlier through
        // getDownloadingGroupList no longer tracks the current list.
        _downloadingGroupList = new HashSet<>();

        _oldAnalyzing = false;
        _appForeground = true;
        _appStates = null;
        _downloadedSize = 0L;
        _downloadedCount = 0;
    }


    /**
     * Resolves the event name to a constant through reflection and forwards it to a static
     * trackingEvent method by reflection. The call happens only when the constant read back is a
     * non-empty string.
     */
    private static void invokeTrackingEventMethod(String event) {
        Object constants = NXReflection.readField("com.callalin.platform.ads.NXPToyAdsEventConstants", event);
        // The constant read back must be a String, because it is cast before the emptiness test.
        if (!TextUtils.isEmpty(((String) constants))) {
            NXReflection.invokeStaticMethod("com.callalin.platform.ads.NXPToyAds", "trackingEvent", new Class[]{String.class}, constants);
        }
    }

    /**
     * Whitespace-only input counts as empty; for example, "  " returns true.
     */
    public static boolean isNullOrEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    /** xdelta 라이브러리 사용 관련 플래그 */
    // xdelta ライブラリの使用に関連するフラグ
    public static boolean isXDeltaAvailable() {
        return _isXDeltaAvailable;
    }

    static NXPatcherDownloadService.DownloaderBinder getBinder() {
        return _binder;
    }

    static BuildStatus getBuildStatus2() {
        return _buildStatus;
    }

    /** 패치 버전 체크 체크의 진행상태*/
    // パッチバージョンチェックのステータス
    static boolean isCheckVersionInProgress() {
        return _checkVersionInProgress;
    }

    /**
     * Loads two native libraries one after the other. A failure in the first does not prevent the
     * second from being tried.
     */
    static void loadNativeLibrary() {
        // patch lib
		try {
			// Failures are logged, printed and reported but not rethrown, so init continues
			// without this library.
			System.loadLibrary("patcher");
		} catch (UnsatisfiedLinkError e) {
			NXLog.w("Fail Load Library patcher");
			e.printStackTrace();
			NXReport.getInstance().reportError(e.getLocalizedMessage(), NXFileManager.getStackTrace(e));
		} catch (Exception e) {
			e.printStackTrace();
			NXReport.getInstance().reportError(e.getLocalizedMessage(), NXFileManager.getStackTrace(e));
		}


		// xdelta patch lib (its stand-in decodes VCDIFF in Java)
		try {
			// The flag is set only after load returns normally; either catch branch sets it false.
			XDelta3Patcher.load();
			_isXDeltaAvailable = true;
		} catch (UnsatisfiedLinkError e) {
			NXLog.w("Fail Load Library xdelta3patcher");
			e.printStackTrace();
			_isXDeltaAvailable =  false;
			NXReport.getInstance().reportError(e.getLocalizedMessage(), NXFileManager.getStackTrace(e));
		} catch (Exception e) {
			e.printStackTrace();
			_isXDeltaAvailable =  false;
			NXReport.getInstance().reportError(e.getLocalizedMessage(), NXFileManager.getStackTrace(e));
		}
    }

    /**
     * Fetches the SDK configuration from the patch service. On success it stores the settings and
     * localized strings for the chosen language; on failure it reloads what earlier runs saved in
     * preferences.
     */
    private static void loadSdkConfig() {
        // Reads _contextRef twice, so a stored, uncollected context is required before this is
        // called.
        new NXRequest<>(_contextRef.get(), NXService.PATCH, NXServiceAPIPatch.SDK_CONFIG, NXNetwork.Methods.GET, null, new NXNetwork.CompleteHandler() {
            @Override
            public void onResult(NXResponse response) {
                // Both the success branch and the failure branch end with Config values loaded
                // from SharedPreferences.
                if (response.getError() == null) {
                    String language;
                    // パッチSDKの言語指定設定が空の場合のみ端末の言語コードを使用
                    if (isNullOrEmpty(NXPatcher.Config.languageOf(getConfig())))
                        language = NXSystemInfo.getLanguageCode();
                    else {
                        // A language set in Config is lowercased; for example, "KO" becomes "ko".
                        // The device language code is used only when the Config value is null or
                        // blank.
                        language = NXPatcher.Config.languageOf(getConfig()).toLowerCase();
                    }

                    // Saves the server values under the language and then reapplies them to the
                    // shared Config instance.
                    NXPatcher.getConfig().loadConfig(response.getData(), language);
                    NXPatcherLocalizationManager.loadLocalizedString(_contextRef.get(), response.getData(), language);
                } else {
                    // The fallback reapplies the values stored by an earlier successful request,
                    // if there are any.
                    NXPatcher.getConfig().loadConfig();
                }

            }
        }).execute(_contextRef.get().getApplicationContext());
    }

    static WeakReference getContextRef() {
        return _contextRef;
    }

    /** 마켓으로의 이동 */
    public static boolean moveToMarket(Context context) {
        // The application context is passed, so the Activity is not held while the market opens.
        Context appContext = context.getApplicationContext();
        return NXSystemInfo.goToMarket(appContext);
    }

    static java.lang.ref.WeakReference getDownloadContextRef() {
        return _downloadContextRef;
    }

    static DownloadInformation getDownloadInformation() {
        return _downloadInformation;
    }

    static NXPatcherDownloadService.IDownloaderHandler getDownloaderHandler() {
        return _downloaderHandler;
    }

    static Set getDownloadingGroupList() {
        return _downloadingGroupList;
    }

    static boolean isOldAnalyzing() {
        return _oldAnalyzing;
    }

	/**
	 * Queues a one-time local push that waits until an unmetered network is available. KEEP keeps
	 * an already queued request and drops the new one.
	 */
	public static void registerForWiFiConnectedNotification(Context context, @NonNull String pushMessage, long delayMinutes) {
		// The report is sent before the work is queued, even if an equivalent request is already
		// pending.
		NXReport.getInstance().reportWiFiNotification(context);
		final String TAG = "DispatchLocalPushWorker";

		// The message reaches DispatchLocalPushWorker as input data under the key "pushMessage".
		Data paramData = new Data.Builder()
				.putString("pushMessage", pushMessage)
				.build();

		// UNMETERED makes WorkManager hold the work until such a network connects.
		Constraints constraints = new Constraints.Builder()
				.setRequiredNetworkType(NetworkType.UNMETERED)
				.build();

		OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(DispatchLocalPushWorker.class);
		builder.setInputData(paramData);
		builder.setConstraints(constraints);
		// When the delay is rejected, the error is logged and the work is still queued, without
		// any delay.
		try {
			builder.setInitialDelay(delayMinutes, TimeUnit.MINUTES);
		} catch (IllegalArgumentException e) {
			NXLog.e(e.toString());
		}

		// The unique name matches the one that init and startDownloadInternal cancel, so starting
		// a patch cancels a pending notification.
		WorkManager.getInstance(context)
				.enqueueUniqueWork(TAG, ExistingWorkPolicy.KEEP, builder.build());
	}

	/**
	 * @public
	 * @brief          패치된 파일을 삭제합니다.
	 * @details        다운로드 중이면 다운로드를 중지한 뒤 삭제합니다.
	 * @param context
	 */
	public static void removeAllPatch(Context context) {
		// Keeps only a weak reference to the application context, which the stop callback may read
		// after this method has returned.
		final WeakReference contextRef = new WeakReference(context.getApplicationContext());
		// While a download runs, the data is cleared only in the stop callback, whatever error
		// that callback carries.
		if (NXPatcherDownloadService.isDownloading()) {
			stopDownload(context, new IDownloadHandler() {
				@Override
				public void onComplete(Map<String, String> downloadedFileHashMap, int version, Error e) {
					// This stop replaces the registered download handler, so the caller's earlier
					// handler receives no final result.
					clearAllPatchData((Context) contextRef.get());
				}

				@Override
				public void onDownloadProgress(DownloadInformation downloadInformation) {
					// Do Nothing
				}

				@Override
				public void onFileDownloaded(String filePath, String fileHash) {
					// Do Nothing
				}
			});
		} else {
			removeAllPatchData((Context) contextRef.get());
		}
    }

    /**
     * Clears the in-memory snapshot and then deletes temporary files, patch data and resources.
     * The group list, progress counters and download handler are left as they are.
     */
    private static void removeAllPatchData(Context context) {
        _patch = null;
        _version = null;
        _patchInfo = null;
        _patchStatus = null;
        _buildStatus = null;
        _downloadInformation = null;

        // The application context is used for every deletion, so the context passed in may be an
        // Activity.
        NXFileManager.deleteAllTemp(context.getApplicationContext());
        NXFileManager.deletePatch(context.getApplicationContext());
        NXFileManager.deleteResource(context.getApplicationContext());
    }

    /**
     * Second step of the fallback path: it combines the static version response with the group
     * response into a Version. The handler receives the group response, not the static one.
     */
    static void requestGroupVersionData(final @NonNull Context context, final JSONObject staticReqResult, final NXNetwork.CompleteHandler handler) {
        new NXRequest<>(context, NXService.PATCH, NXServiceAPIPatch.GROUP, NXNetwork.Methods.GET, null, new NXNetwork.CompleteHandler() {
            @Override
            public void onResult(NXResponse response) {
                // An error or empty body ends the fallback without changing the cleared snapshot.
                if (response.getError() != null || response.getData() == null) {
                    handler.onResult(response);
                    return;
                }

                JSONObject groupResponse = response.getData();

                NXLog.i("Static CheckVersion Response\n" + staticReqResult.toString());
                NXLog.i("Group Response\n" + groupResponse.toString());
                // The Version is built from both responses, and the Patch is taken from that
                // Version.
                setVersion(new Version(context, staticReqResult, groupResponse));
                setPatch(getVersion().getPatch());
                // BuildStatus is computed only when patch data exists; otherwise it stays null and
                // startDownload reports sdkInitFirst.
                if (getPatch2() != null) {
                    setBuildStatus(new BuildStatus(context, getVersion()));
                }
                handler.onResult(response);
            }
        }).execute(context);
    }

    /**
     * First step of the fallback path, used when the version-check call fails with an undefined
     * server error; its body is passed to the group request.
     */
    static void requestStaticVersionData(final @NonNull Context context, final NXNetwork.CompleteHandler handler) {
        new NXRequest<>(context, NXService.PATCH, NXServiceAPIPatch.STATIC_VERSION_CEHCK, NXNetwork.Methods.GET, null, new NXNetwork.CompleteHandler() {
            @Override
            public void onResult(NXResponse response) {
                // A failure here is reported directly, with no further fallback.
                if (response.getError() != null || response.getData() == null) {
                    handler.onResult(response);
                    return;
                }

                JSONObject staticResponse = response.getData();
                // The static body is carried into the group request, so the final Version is built
                // only after both calls have succeeded.
                NXPatcher.requestGroupVersionData(context, staticResponse, handler);
            }
        }).execute(context);
    }

    /** 버저닝 서버와의 교신 통신함수 */
    // バージョニングサーバーとの連携に関するコミュニケーションの関数
    static void requestVersion(final @NonNull Context context, final NXNetwork.CompleteHandler handler) {
        // The snapshot is cleared before the request, so readers see null values until this
        // response, or the fallback, has been processed.
        initializeClassVariable();
        // Sends a POST version check with the client's body; its result decides between the direct
        // path and the static fallback.
        new NXRequest<>(context, NXService.PATCH, NXServiceAPIPatch.VERSION_CHECK, NXNetwork.Methods.POST, new NXRequest.PatchCheckVersionBody(), new NXNetwork.CompleteHandler() {
            @Override
            public void onResult(NXResponse response) {
                // Errors flagged by isUndefinedServerError switch to the static fallback; all
                // other errors go to the handler unchanged.
                if (response.getError() != null) {
                    int errorCode = response.getError().getCode();
                    if (Error.isUndefinedServerError(errorCode, response.getStatus())) {
                        // Returns at once; the fallback chain calls the same handler once it
                        // finishes.
                        requestStaticVersionData(context, handler);
                        return;
                    }

                    // Handled errors are passed on with the snapshot still cleared.
                    handler.onResult(response);
                    return;
                } else {
                    // Version parses the whole response, and the Patch is taken from that Version.
                    setVersion(new Version(context, response));
                    setPatch(getVersion().getPatch());

                    // Without patch data, BuildStatus stays null and the response is still passed
                    // on as a success.
                    if (getPatch2() == null) {
                        handler.onResult(response);
                        return;
                    }

                    // Constructed after setVersion, because the BuildStatus constructor reads the
                    // minimum build number from the stored Version.
                    setBuildStatus(new BuildStatus(context, getVersion()));
                    handler.onResult(response);
                }
            }
        }).execute(context.getApplicationContext());
    }

    /**
     * @deprecated
     * @public
     * @brief          다운로드를 재개합니다.
     * @details
     * @param context
     */
    @Deprecated
    public static void resumeDownload(Context context, IDownloadResultHandler handler) {
        resumeDownloadInternal(context, handler);
    }

    /**
     * Stores the context and registers the handler before the shared start path runs.
     */
    private static void resumeDownloadInternal(Context context, IInternalDownloadHandler handler) {
        // With a null context the earlier registration and context stay in place, and only the
        // start checks run.
        if (context != null) {
            _contextRef = new WeakReference<>(context.getApplicationContext());
            setDownloadHandler(context, handler);
        }
        // The start path registers the handler again when it passes its checks; the result is the
        // same registration.
        startDownloadInternal(context, handler);
    }

    static Patch getPatch2() {
        return _patch;
    }

    /**
     * Both checks run, so a handler implementing both interfaces receives both callbacks.
     * _patchInfo is assigned only in wrappedCheckVersion, so the deprecated callback may receive
     * null.
     */
    private static void sendDownloadProgress(IInternalDownloadHandler handler) {
        if (handler instanceof IDownloadResultHandler) {
            ((IDownloadResultHandler) handler).onProgress(_patchInfo);
        }

        if (handler instanceof IDownloadHandler) {
            ((IDownloadHandler) handler).onDownloadProgress(_downloadInformation);
        }
    }

    /**
     * @public
     * @brief          클라이언트의 패치 설정을 등록합니다.
     * @details
     * @param config
     */
	public static void setConfig(Config config) {
        NXPatcher._config = config;
    }

    /**
     * Rebuilds the download order: first the given keys that are targets, in the given order, then
     * every remaining target. For example, targets {a,b,c} with input [c,x,a] give [c,a,b],
     * because x is skipped and b is appended.
     */
    private static void setDownloadFiles(String[] target) {
        // The list is cleared first, so an order set earlier never mixes with the new one.
        _patch.getSortedDownloadFiles().clear();

        // A key given twice is added twice, because there is no check for duplicates.
        for (String key : target) {
            if (_patch.getDownloadTargetFiles().containsKey(key)) {
                _patch.getSortedDownloadFiles().add(key);
            }
        }

        // The targets not named in the input are found by removing the input keys from a copy of
        // the key set.
        List<String> setArray = Arrays.asList(target);
        List<String> downloadList = new ArrayList<>(_patch.getDownloadTargetFiles().keySet());
        downloadList.removeAll(setArray);

        // Unnamed targets keep their order from the key-set iteration.
        if (!downloadList.isEmpty()) {
            _patch.getSortedDownloadFiles().addAll(downloadList);
        }
    }

	/**
	 * @public
	 * @brief          다운로드 시에 필요한 context 와 Handler 두가지의 개체를 등록합니다.
	 * @details        context 와 handler 가 null 이 아닐 때 등록됩니다.
	 * @param context
	 * @param handler
	 */
	public static void setDownloadHandler(Context context, IInternalDownloadHandler handler) {
		// A non-null context with a non-null handler replaces the registration. The context is
		// held weakly, and onError, onProgress, onStop and the completion task drop the handler
		// once it has been collected.
		if (context != null && handler != null) {
			// A context is stored only together with a handler, so both always refer to the same
			// registration.
			_downloadContextRef = new WeakReference<Context>(context);
			_patcherDownloadHandler = handler;
		}
	}

    /**
     * Marks one target file as Completed when it is present in the current target map; unknown
     * paths and a missing patch are ignored.
     */
    private static void setFileDownloadCompleted(String filePath) {
        if (_patch != null && _patch.getDownloadTargetFiles().containsKey(filePath)) {
            NXLog.d((filePath + " is Download Completed."));
            _patch.getDownloadTargetFiles().get(filePath).setFileState(NXPatcherFile.FileState.Completed);
        }
    }

    /**
     * @public
     * @brief          다운로드 받을 파일의 순서를 설정합니다.
     * @details
     * @param filesArray
     */
	public static void setFileList(String[] filesArray) {
        // Needs a loaded patch with a target map. Only the length is compared: three targets need
        // an array of three, but entries that are not targets are dropped and missing targets are
        // appended by setDownloadFiles.
        if (filesArray != null && _patch.getDownloadTargetFiles().size() == filesArray.length) {
            setDownloadFiles(filesArray);
        } else {
            NXLog.e("Failed to set download target file list with the array you sent. Please ensure that the String array to be passed is correct. ");
        }
    }

    /**
     * Reads the IDs and versions on the caller's thread and shows the toast through the main
     * looper, so it may be called from the check thread.
     */
    static void showDebugToast(final Context context) {
        if (context == null) {
            return;
        }
        // The app ID set in Config takes precedence; the one reported by the system is used only
        // when the Config value is null.
        final String appid = (getConfig().getAppId() == null) ? NXSystemInfo.getAppId(context) : getConfig().getAppId();
        final int buildnumber = NXSystemInfo.getBuildNumber(context);
        final String buildversion = NXSystemInfo.getBuildVersion(context);
        final String sdkversion = NXSystemInfo.getSdkVersion();

        // Toasts must be shown on the main thread, so the work is posted there.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String message = String.format("SDK Version v%s\nAppID %s\nBuildNumber %s\nBuildVersion %s", sdkversion, appid, buildnumber, buildversion);
                Toast.makeText(context, "NXPatcher Debug Mode\n" + message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * @deprecated
     * @public
     * @brief          다운로드를 실행합니다. 설정된 핸들러로 콜백을 받을 수 있습니다.
     * @details
     */
	@Deprecated
	public static void startDownload(Context context, IDownloadResultHandler handler) {
		startDownloadInternal(context, handler);
	}

    /**
     * Either attaches the handler to a running download or checks, on a new thread, every
     * precondition before it saves the download state and starts the service. Each failed check
     * reports one error to the handler and stops.
     */
    private static void startDownloadInternal(Context context, IInternalDownloadHandler handler) {
        // A null context skips the foreground check and the notification cancel, and later checks
        // that need the context receive null.
        if (context != null) {
            _contextRef = new WeakReference<>(context.getApplicationContext());
            // Seeds the foreground flag from the current process state, before the service begins
            // reporting changes.
            _appForeground = NXApplicationUtil.isRunningForeground(context);

            WorkManager wmInstance = WorkManager.getInstance(context);
            wmInstance.cancelUniqueWork("DispatchLocalPushWorker");
        }

        // While the service is downloading, only the handler is replaced, and it receives the
        // remaining events of the running download.
        if (NXPatcherDownloadService.isDownloading()) {
            setDownloadHandler(context, handler);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Both a Version and a BuildStatus are required; requestVersion sets
                    // BuildStatus only when patch data exists.
                    if (getVersion() == null || getBuildStatus2() == null) {
                        dispatchDownloadError(Error.sdkInitFirst(), handler);
                        return;
                    }

                    // The download-start report and log are sent before the patch-status checks,
                    // so failed starts are reported as well.
                    if (context != null) {
                        NXReport.getInstance().reportDownloadStart(context);
                        NXPatcherNXLog.getInstance().sendDownloadStartNXLog(getPatch2().getDownloadedSize(), getPatch2().getTotalCount(), NXFileManager.getFreeSpace(context), getDownloadingGroupList());
                    }

                    // A missing status, a missing DownloadInformation or an Error status means
                    // checkResource has not completed successfully.
                    if (getPatchStatus2() == null || getDownloadInformation() == null || getPatchStatus2().getStatus() == Status.Patch.Error) {
                        dispatchDownloadError(Error.inappropriatePatchStatus(), handler);
                        return;
                    }

                    // Nothing to download when the groups are already current.
                    if (getPatchStatus2().getStatus() == Status.Patch.Latest) {
                        dispatchDownloadError(Error.alreadyUpdated(), handler);
                        return;
                    }

                    // A free space of 0 is reported separately from a shortage, because it points
                    // at the patch directory rather than at the disk.
                    long freeSpace = NXFileManager.getFreeSpace(context);
                    // 0이면 폴더 생성에 문제가 있는 경우
                    if (freeSpace == 0) {
                        dispatchDownloadError(Error.usableSpaceZero(), handler);
                        return;
                    }

                    // The remaining bytes are scaled by storageRate. For example, a total of 1000,
                    // 400 downloaded and a rate of 1.5 require 900, so 800 bytes free fails.
                    if (freeSpace < (getDownloadInformation().getTotalByte() - getDownloadInformation().getDownloadedByte()) * getConfig().getStorageRate()) {
                        dispatchDownloadError(Error.notEnoughStorage(), handler);
                        return;
                    }

                    // After an earlier start has run, the targets are rebuilt from the group list
                    // saved by analyzeResource instead of from memory.
                    if (isOldAnalyzing()) {
                        // Replaces the in-memory set with the stored list.
                        setDownloadingGroupList(NXFileManager.loadDownloadingGroupList(context));
                        // An empty stored list means no analysis ever saved groups, so the flag is
                        // reset and init is requested first.
                        if (getDownloadingGroupList().isEmpty()) {
                            setOldAnalyzing(false);
                            dispatchDownloadError(Error.sdkInitFirst(), handler);
                            return;
                        } else {
                            // Analysis is skipped when no context is stored; the checks below then
                            // use whatever targets are already in memory.
                            if (getContextRef() != null && getContextRef().get() != null) {
                                // Runs without verification, because this only rebuilds the target
                                // list and counters for the saved groups.
                                getPatch2().analyze(context, getDownloadingGroupList(), false, new NXPatcherPatch.IAnalyzeProgressHandler() {
                                    @Override
                                    public void onComplete(long previousDownloadSize) {
                                        // Resets the download order to the fresh target list.
                                        applyDownloadFiles(getPatch2().getDownloadTargetFiles().keySet().toArray(new String[]{}));

                                        // When no DownloadInformation exists, one is created with
                                        // the target patch version; the previous counters are set
                                        // only if earlier downloads were found.
                                        if (getDownloadInformation() == null) {
                                            DownloadInformation downloadInformation = new DownloadInformation();
                                            downloadInformation.setTargetPatchVersion(getPatch2().getPatchVersion());
                                            if (previousDownloadSize > 0) {
                                                downloadInformation.setPrevDownloadedByte(getPatch2().getDownloadedSize());
                                                downloadInformation.setPrevDownloadedFileCount(getPatch2().getDownloadedFileCount());

                                                downloadInformation.setDownloadedByte(getPatch2().getDownloadedSize());
                                                downloadInformation.setDownloadedFileCount(getPatch2().getDownloadedFileCount());
                                            }

                                            setDownloadInformation(downloadInformation);
                                        }

                                        // The current totals are refreshed from the patch in every
                                        // case, even when DownloadInformation already existed.
                                        getDownloadInformation().setDownloadedByte(getPatch2().getDownloadedSize());
                                        getDownloadInformation().setDownloadedFileCount(getPatch2().getDownloadedFileCount());
                                    }

                                    @Override
                                    public void onProgress(int progress, int maxProgress) {
                                        // Do Nothing
                                    }
                                });
                            }
                        }
                    }

                    // Checked again here, because the old-analyzing branch is the only code that
                    // can create the information late.
                    if (getDownloadInformation() == null) {
                        dispatchDownloadError(Error.sdkInitFirst(), handler);
                        return;
                    }

                    // A required build update blocks patching; UpdateAvailable does not.
                    if (getBuildStatus2().getStatus() == Status.Build.UpdateNeeded) {
                        dispatchDownloadError(Error.inappropriateBuildStatus(), handler);
                        return;
                    }

                    // The network must meet the Config settings, such as the allowCellular flag.
                    if (!NXSystemInfo.isAvailableNetworkStateWithConfig(context)) {
                        dispatchDownloadError(Error.connectionError(), handler);
                        return;
                    }

                    // Start time, sizes, groups and previous patch versions are stored before the
                    // service starts.
                    persistDownloadingInfo(context);

                    // The foreground and background history starts empty for this download.
                    setAppStates(null);
                    // The handler is registered only after every check has passed, so a rejected
                    // start leaves the earlier registration in place.
                    setDownloadHandler(context, handler);
                    // Loaded again from storage, so the service works on the list that
                    // analyzeResource persisted.
                    setDownloadingGroupList(NXFileManager.loadDownloadingGroupList(context));

                    // Saves the download configuration in the background and then starts and binds
                    // the service on the main thread.
                    new StartDownloadAsyncTask().execute();
                }
            }).start();
        }
    }

    /**
     * @deprecated
     * @public
     * @brief          진행중인 다운로드를 중지합니다.
     * @details        중지 결과는 등록된 핸들러(IDownloadResultHandler 의 onStop 또는 IDownloadHandler 의 onComplete)로 전달됩니다.
     * @param context
     */
    @Deprecated
    public static void stopDownload(Context context, @Nullable IDownloadResultHandler handler) {
        stopDownloadInternal(context, handler);
    }

    /**
     * Requires a non-null context, because getApplicationContext is called on it. A non-null
     * handler replaces the current registration and will receive the stop result.
     */
    private static void stopDownloadInternal(Context context, @Nullable IInternalDownloadHandler handler) {
        _contextRef = new WeakReference<>(context.getApplicationContext());
        setDownloadHandler(context, handler);
        // The group list is cleared at once, before the stop has been confirmed, so PatchStatus
        // stops reporting Downloading for these groups.
        _downloadingGroupList.clear();

        // The stop is sent in the background, either through the binder or by binding to the
        // running service.
        new StopDownloadAsyncTask().execute();
    }

    /**
     * Writes a snapshot of the download to the "nxpub" preferences: the start time, totals, counts
     * already downloaded and each group's patch version before the download.
     */
    private static void storeDownloadingInfo(Context context) {
        SharedPreferences pref = NXSystemInfo.getPreferences(context, "nxpub");
        SharedPreferences.Editor editor = pref.edit();


        // Written on every start, including resumed downloads.
        editor.putLong("start_time", System.currentTimeMillis());

        // Sizes are written only when a check has produced DownloadInformation.
        if (_downloadInformation != null) {
            editor.putLong("total_size", _downloadInformation.getTotalByte());
            editor.putInt("total_count", _downloadInformation.getTotalFileCount());
            // The counts already downloaded become the "prev" baseline for this run.
            editor.putLong("prev_downloaded_size", _downloadInformation.getDownloadedByte());
            editor.putInt("prev_downloaded_count", _downloadInformation.getDownloadedFileCount());
        }

        // The set is stored under "downloading_group" together with one version key per group.
        if (_downloadingGroupList != null) {
            editor.putStringSet("downloading_group", _downloadingGroupList);

            for (String group : _downloadingGroupList) {
                // The key is the group name plus a suffix; for example, group "default" uses
                // "default_prev_patch_version".
                editor.putInt(group + "_prev_patch_version", NXSystemInfo.getPatchVersion(context, group));
            }
        }

        // apply writes asynchronously; the in-memory preferences already show the values when this
        // returns.
        editor.apply();
    }

    static PatchInformation getPatchInfo() {
        return _patchInfo;
    }

    static PatchStatus getPatchStatus2() {
        return _patchStatus;
    }

    /**
     * Picks the newest main OBB file that is newer than the last extracted one and not newer than
     * the app's build number, then extracts it into the resource directory.
     */
    private static void unzipOBB(Context context) {
        java.io.File obbPath = context.getObbDir();

        // Without an OBB directory there is nothing to extract and the stored version is left
        // unchanged.
        if (obbPath == null || !obbPath.exists())
            return;

        List<java.io.File> obbFiles = NXFileManager.getListFiles(obbPath);
        // The stored version sets the lower limit: only strictly greater versions qualify.
        int prevVersion = NXFileManager.loadObbVersion(context);
        int maxVersion = 0;
        java.io.File maxFile = null;

        if (obbFiles != null && !obbFiles.isEmpty()) {
            for (java.io.File obbFile : obbFiles) {
                // Only paths ending in ".obb" that contain "/main." count as candidates.
                if (obbFile.getAbsolutePath().endsWith(".obb") && obbFile.getAbsolutePath().contains("/main.")) {
                    // The name is taken from the last "/main." onward, so the directory parts of
                    // the path are ignored.
                    String fileName = obbFile.getAbsolutePath().substring(obbFile.getAbsolutePath().lastIndexOf("/main."));
                    // Splitting on dots turns "/main.12.pkg.obb" into ["/main", "12", "pkg",
                    // "obb"].
                    String[] separateFileName = fileName.split("\\.");

                    for (String value : separateFileName) {
                        // Every all-digit segment is tried as a version, so a name with two
                        // numbers can qualify through either of them.
                        if (value.matches("\\d+")) {
                            int version = Integer.parseInt(value);
                            // For example, with files for 12 and 15, a stored version of 10 and
                            // build 14, only 12 qualifies. With >=, a later file with an equal
                            // version replaces the earlier one.
                            if (version >= maxVersion && version > prevVersion && NXSystemInfo.getBuildNumber(context) >= version) {
                                maxFile = obbFile;
                                maxVersion = version;
                            }
                        }
                    }
                }
            }
        }

        // The catch covers only IOException, and unzipOBBFile wraps every error it meets in one.
        try {
            if (maxFile != null && maxFile.exists()) {
                // The version is stored after a whole extraction, so a failed one is tried again on
                // the next init.
                unzipOBBFile(maxFile, NXFileManager.getResourceDirectoryPath(context));
                NXFileManager.saveObbVersion(context, maxVersion);
                NXLog.i(String.format("v%d obb is unzipped.", maxVersion));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Streams each zip entry into destDir, creating directories as needed. Any failure inside is
     * rethrown as an IOException.
     */
    private static void unzipOBBFile(java.io.File inputFile, java.io.File destDir) throws IOException {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(inputFile);
            try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis))) {
                ZipEntry zipEntry;
                final int BUFFER_SIZE = 8192;

                // Entries are processed in archive order until getNextEntry returns null.
                while ((zipEntry = zis.getNextEntry()) != null) {
                    // The entry name is resolved against destDir, and the result is checked before
                    // any file is written.
                    java.io.File outputFile = new java.io.File(destDir, zipEntry.getName());

                    // Directory entries are created without a path check.
                    if (zipEntry.isDirectory()) {
                        outputFile.mkdirs();
                    } else {
                        try {
                            // A path that leaves destDir ends the whole extraction without an
                            // exception, so unzipOBB still stores this OBB's version.
                            ensureZipPathSafety(outputFile, destDir);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }

                        // Parent directories are created because a file entry may come before its
                        // directory entry.
                        outputFile.getParentFile().mkdirs();
                        try (FileOutputStream fos = new FileOutputStream(outputFile)) {
                            int count;
                            byte[] buffer = new byte[BUFFER_SIZE];

                            // Copies in 8192-byte chunks until read returns -1 at the end of the
                            // entry.
                            while ((count = zis.read(buffer)) != -1) {
                                fos.write(buffer, 0, count);
                            }
                        }
                    }
                }
            }
            catch (Exception e) {
                // Every exception becomes an IOException with the original as its cause, matching
                // the method's throws clause.
                throw new IOException(e);
            }
        } finally {
            // Closing the zip stream above already closes this stream; closing it again here has
            // no further effect.
            if (fis != null) {
                fis.close();
            }
        }
    }

    static IInternalDownloadHandler getPatcherDownloadHandler() {
        return _patcherDownloadHandler;
    }

	/**
	 * @public
	 * @brief          로컬 데이터와 스키마 데이터를 비교합니다. 패치 데이터에 포함된 모든 그룹에 대해 검증합니다.
	 * @details        검증에 실패하면 패치 버전 정보를 삭제하고 패치 복구가 필요하다는 에러를 전달합니다.
	 * @param context
	 * @param config
	 * @param handler
	 */
	public static void validateResource(Context context, Config config, final IValidateResourceHandler handler) {
		// Stores the context weakly, takes the in-progress flag, fetches version and patch data,
		// and then validates every group listed in the patch against local storage.
		if (context != null) {
			NXPatcher._contextRef = new WeakReference<Context>(context.getApplicationContext());
		}
		// Returns without a callback when another check holds the flag.
		if (!tryBeginCheckVersion()) {
			return;
		}

		NXPatcher._checkVersionInProgress = true;

		// Reads the stored context, so a context must have been stored by this call or an earlier
		// one.
		NXReport.getInstance().reportValidateResource(_contextRef.get());

		final NXNetwork.CompleteHandler requestVersionHandler = new NXNetwork.CompleteHandler() {
			@Override
			public void onResult(NXResponse response) {
				if (response.getError() != null || response.getData() == null) {
					dispatchValidateResourceResult(Error.build(_contextRef.get(), response.getStatus(), response.getError()), handler);
					return;
				}

				downloadPatchData(_contextRef.get(), new NXPatcherPatch.CompleteDownloadPatchDataHandler() {
					@Override
					public void onComplete(Error e) {
						if (e != null) {
							dispatchValidateResourceResult(e, handler);
							return;
						}

						// Every group in the patch is validated, not only the defaults.
						Set<String> groupList = new HashSet<>(getPatch2().getFiles().keySet());
						NXPatcherPatch.IValidateProgressHandler progressHandler = new NXPatcherPatch.IValidateProgressHandler() {
							@Override
							public void onProgress(int progress, int maxProgress) {
								handler.onValidateResourceProgress(progress, maxProgress);
							}
						};

						// Validates in verification mode and forwards progress through the
						// handler.
						if (getPatch2().validate(_contextRef.get(), groupList, true, progressHandler)) {
							dispatchValidateResourceResult(null, handler);
						} else {
							// The recorded patch versions are deleted, so the next check no longer
							// treats any group as up to date.
							NXFileManager.deletePatchVersionMap(_contextRef.get());
							dispatchValidateResourceResult(Error.needPatchRecovery(), handler);
						}
					}
				});
			}
		};

		// A non-null config replaces the shared Config before the version request.
		if (config != null) {
			NXPatcher.setConfig(config);
		}

		// Same split as init: request directly, or stop the running download first and continue
		// only on CodeUserCanceled.
		if (!NXPatcherDownloadService.isDownloading()) {
			getCheckVersionHandlerThread().post(new Runnable() {
				public void run() {
					requestVersion(_contextRef.get(), requestVersionHandler);
				}
			});
		} else {
			// This stop replaces the registered download handler with the empty one created here.
			stopDownload(context, new IDownloadHandler() {
				@Override
				public void onComplete(Map<String, String> downloadedFileHashMap, int version, Error e) {
					if (e != null && Error.codeOf(e) == Error.CodeUserCanceled) {
						requestVersion(_contextRef.get(), requestVersionHandler);
					}
				}

				@Override
				public void onDownloadProgress(DownloadInformation downloadInformation) {
					// Do Nothing
				}

				@Override
				public void onFileDownloaded(String filePath, String fileHash) {
					// Do Nothing
				}
			});
		}
	}

    /**
     * @public
     * @brief          디폴트 그룹의 리소스를 검증하며 버전 정보를 조회합니다.
     * @details
     * @param context
     * @param handler
     */
	public static void verifyResource(Context context, ICheckVersionResultHandler handler) {
        verifyResource(context, DEFAULT_GROUP_NAME, handler);
    }

    static Version getVersion() {
        return _version;
    }

    /**
     * Adapts a checkResource call to the deprecated ICheckVersionResultHandler: progress goes to
     * onProgress, errors to onError, and success returns a PatchInformation.
     */
    private static void wrappedCheckVersion(Context context, String[] groupName, boolean force, boolean allGroup, final ICheckVersionResultHandler handler) {
        checkResource(context, groupName, force, allGroup, new ICheckResourceHandler() {
            @Override
            public void onCheckResourceProgress(int progress, int maxProgress) {
                handler.onProgress(progress, maxProgress);
            }

            @Override
            public void onCheckResourceResult(final PatchStatus patchStatus, final DownloadInformation downloadInformation, Error e) {
                if (e != null) {
                    // For CodeInitMethodNotCalled the message is replaced with one that names
                    // checkVersion, which is what this interface's callers use.
                    if (Error.codeOf(e) == Error.CodeInitMethodNotCalled) {
                        Error error = new Error(Error.CodeInitMethodNotCalled, "NXPatcher checkVersion Method has not been called. Please Call checkVersion first.");
                        handler.onError(error);
                        return;
                    }

                    handler.onError(e);
                    return;                }

                // PatchInformation holds no data and reads the shared static state on every getter
                // call, so one instance is created and reused.
                if (getPatchInfo() == null) {
                    setPatchInfo(new PatchInformation());
                }

                // The result carries no data of its own; callers read the state through its
                // getters.
                handler.onResult(getPatchInfo());
            }
        });
    }

    static void setAppForeground(boolean _appForeground) {
        NXPatcher._appForeground = _appForeground;
    }

    static void setAppStates(JSONArray _appStates) {
        NXPatcher._appStates = _appStates;
    }

    static void setBinder(NXPatcherDownloadService.DownloaderBinder _binder) {
        NXPatcher._binder = _binder;
    }

    /**
     * @public
     * @brief          디폴트 그룹의 패치 버전 정보를 조회합니다.
     * @details
     * @param context
     * @param handler
     */
    public static void checkPatchVersion(Context context, ICheckPatchVersionHandler handler) {
        // Checks only the default group, which checkPatchVersion adds in any case when groups are
        // given.
        checkPatchVersion(context, new String[]{DEFAULT_GROUP_NAME}, handler);
    }

    /**
     * @public
     * @brief          버전의 정보를 조회합니다.
     * @details        등록되지 않은 그룹명일 경우 에러가 발생합니다. 그룹명이 비어 있으면 아무것도 하지 않습니다.
     * @param context
     * @param groupName
     * @param handler
     */
public static void checkPatchVersion(Context context, @NonNull String groupName, final ICheckPatchVersionHandler handler) {
     // A null or empty name does nothing and never calls the handler.
     if (groupName != null && !TextUtils.isEmpty(groupName)) {
     checkPatchVersion(context, new String[] {groupName}, handler);
}
}

    @Deprecated
    public static void checkVersion(Context context, String groupName, ICheckVersionResultHandler handler) {
        // force false means the resource check runs without verification.
        checkVersion(context, groupName, false, handler);
    }

    @Deprecated
    public static void resumeDownload(Context context, IDownloadHandler handler) {
        resumeDownloadInternal(context, handler);
    }

    public static void startDownload(Context context, IDownloadHandler handler) {
        startDownloadInternal(context, handler);
    }

    public static void stopDownload(Context context, @Nullable IDownloadHandler handler) {
        stopDownloadInternal(context, handler);
    }

    /**
     * @public
     * @brief 지정한 그룹의 리소스를 검증하며 버전 정보를 조회합니다.
     * @details 등록되지 않은 그룹명일 경우 에러가 발생합니다.
     */
    public static void verifyResource(Context context, String groupName, ICheckVersionResultHandler handler) {
        checkVersion(context, groupName, true, handler);
    }

    /**
     * @public
     * @brief          리소스의 버저닝을 조회합니다. 초기화 이후 1회는 호출해야 합니다.
     * @details        2번째 인수를 true로 전달하면 리소스 검증을 함께 수행합니다.
     * @param context
     * @param needVerify
     * @param handler
     */
    public static void checkResource(Context context, boolean needVerify, ICheckResourceHandler handler) {
        NXLog.i("resource checking will start with verification(" + needVerify + ").");
        // A null group array with default groups included checks the default and EVE groups.
        checkResource(context, null, needVerify, true, handler);
    }

    @Deprecated
    public static void checkVersion(Context context, ICheckVersionResultHandler handler) {
        checkVersion(context, false, handler);
    }

    @Deprecated
    public static void checkVersion(final Context context, final boolean verify, final ICheckVersionResultHandler handler) {
        // Deprecated chain: init, then checkBuild, then a resource check over all default groups.
        // Each step runs only when the previous one succeeded.
        if (handler == null) {
            return;
        }
        // finishInit clears the in-progress flag before calling this handler, so checkBuild can
        // take the flag again.
        init(context, new IPatcherInitHandler() {
            @Override
            public void onInitResult(boolean success, Error error) {
                if (success) {
                    // A build error goes to onError; UpdateNeeded still continues to the resource
                    // check.
                    checkBuild(context, new ICheckBuildHandler() {
                        @Override
                        public void onCheckBuildResult(BuildStatus buildStatus, Error error) {
                            if (error != null) {
                                handler.onError(error);
                            }else {
                                // Null groups with allGroup true check the default and EVE groups.
                                checkVersionForGroups(context, null, verify, true, handler);
                            }
                        }
                    });
                } else {
                    handler.onError(error);
                }
            }
        });
    }

    /**
     * Package entry point to wrappedCheckVersion with the same arguments.
     */
    static void checkVersionForGroups(Context context, String[] groupName, boolean force, boolean allGroup, final ICheckVersionResultHandler handler) {
        wrappedCheckVersion(context, groupName, force, allGroup, handler);
    }

    @Deprecated
    public static void checkVersion(Context context, String groupName, boolean force, final ICheckVersionResultHandler handler) {
        

        if (handler == null) {
            return;
        }

        // A null name runs the full init and checkBuild chain; a named group skips both and checks
        // only that group.
        if (groupName == null) {
            checkVersion(context, force, handler);
            return;
        }
        // allGroup false means only the named group is checked, without the default and EVE
        // groups.
        wrappedCheckVersion(context, new String[]{groupName}, force, false, handler);
    }

    /**
     * Rejects any output path that does not resolve strictly inside destDir. For example, with
     * destDir /data/res, the entry "../x" resolves to /data/x and throws.
     */
    private static void ensureZipPathSafety(java.io.File outputFile, java.io.File destDir) throws Exception {
        String destDirCanonicalPath = destDir.getCanonicalPath();
        String outputFilePath = outputFile.getCanonicalPath();

        // The separator is appended so that a sibling such as /data/res2 does not pass the prefix
        // test, and destDir itself also fails.
        if (!outputFilePath.startsWith(destDirCanonicalPath + java.io.File.separator)) {
            throw new Exception(String.format("Found Zip Path Traversal Vulnerability. Output File: %s, Dest Dir: %s", outputFilePath, destDirCanonicalPath));
        }
    }

    /**
     * Clears the in-progress flag, reports the result and calls the handler; each branch of
     * checkBuild ends here.
     */
    private static void finishCheckBuild(BuildStatus buildStatus, Error e, ICheckBuildHandler handler) {
        _checkVersionInProgress = false;

        // An empty string replaces the API info when no Version is stored.
        NXReport.getInstance().reportCheckBuildResult(getContext(), buildStatus, e, (_version == null) ? "" : _version.getVersionApiInfo());
        handler.onCheckBuildResult(buildStatus, e);
    }

    /**
     * @public
     * @brief          버전의 빌드 정보를 조회합니다. 초기화 이후 1회는 호출해야 합니다.
     * @details        필요시 빌드버전이 서버에 올라온 최신버전보다 낮을 경우 마켓으로 이동 할 수 있습니다.
     * @param context
     * @param handler
     */
    public static void checkBuild(final Context context, final ICheckBuildHandler handler) {
        // A null handler returns before the context is stored or anything is reported.
        if (handler == null) {
            return;
        }

        if (context != null) {
            _contextRef = new WeakReference<Context>(context.getApplicationContext());
        }

        NXReport.getInstance().reportCheckBuild(_contextRef.get());

        // The build comparison runs on the check thread, so it is serialized with the other
        // checks.
        getCheckVersionHandlerThread().post(new Runnable() {
            @Override
            public void run() {
                // Returns without a callback when another check holds the flag.
                if (!tryBeginCheckVersion()) {
                    return;
                }
                _checkVersionInProgress = true;

                // Without a Version, an Error status is stored and sdkInitFirst is reported.
                if (_version == null) {
                    BuildStatus buildStatus = new BuildStatus();
                    buildStatus.applyStatus(buildStatus, Status.Build.Error);
                    _buildStatus = buildStatus;

                    finishCheckBuild(buildStatus, Error.sdkInitFirst(), handler);
                    return;
                }

                // Compares this app's build number with the latest and minimum build numbers from
                // the server.
                final BuildStatus buildStatus = new BuildStatus(_contextRef.get(), _version);

                // The dialog appears only with auto-move enabled, an Activity context and a status
                // other than Latest. The in-progress flag stays set until the user presses a
                // button, so other checks are ignored until then.
                if (getConfig().getAutoMoveToMarket() && context instanceof Activity && buildStatus.getStatus() != Status.Build.Latest) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Localized strings fall back to the English text given here.
                            String message = NXPatcherLocalizationManager.getLocalizedString(context, "check_build_message", "New update is available.\nPlease download the update.");
                            String ok = NXPatcherLocalizationManager.getLocalizedString(context, "check_build_ok", "Ok");

                            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                            // The dialog cannot be cancelled by the usual means, so it closes only
                            // through the buttons and the key listener below.
                            dialog.setCancelable(false);
                            dialog.setMessage(message);
                            dialog.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The market opens first, and then the result is stored and
                                    // reported.
                                    NXSystemInfo.goToMarket(_contextRef.get());

                                    _buildStatus = buildStatus;
                                    finishCheckBuild(buildStatus, null, handler);
                                    dialogInterface.dismiss();
                                }
                            });

                            // A Cancel button exists only for UpdateAvailable; UpdateNeeded offers
                            // OK alone.
                            if (buildStatus.getStatus() == Status.Build.UpdateAvailable) {
                                String cancel = NXPatcherLocalizationManager.getLocalizedString(context, "check_build_cancel", "Cancel");
                                dialog.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        _buildStatus = buildStatus;
                                        finishCheckBuild(buildStatus, null, handler);
                                        dialogInterface.dismiss();
                                    }
                                });
                            }

                            AlertDialog alertDialog = dialog.create();
                            // Touches outside the dialog are ignored, so the result is reported
                            // only through the buttons or the back key.
                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                                    // Back closes the dialog only for an optional update; for
                                    // UpdateNeeded it is ignored.
                                    if (keyCode == KeyEvent.KEYCODE_BACK && buildStatus.getStatus() == Status.Build.UpdateAvailable) {
                                        _buildStatus = buildStatus;
                                        finishCheckBuild(buildStatus, null, handler);
                                        dialogInterface.dismiss();
                                    }
                                    // Returning false leaves the key event unconsumed.
                                    return false;
                                }
                            });
                            alertDialog.show();
                        }
                    });
                } else {
                    // Without the dialog, the result is stored and reported at once, on the check
                    // thread.
                    _buildStatus = buildStatus;
                    finishCheckBuild(buildStatus, null, handler);
                }
            }
        });
    }

    /**
     * @public
     * @brief          버전의 정보를 조회합니다. 초기화 이후 1회는 호출해야 합니다.
     * @details        등록되지 않은 그룹명일 경우 에러가 발생합니다.
     * @param context
     * @param groupArray
     * @param handler
     */
    public static void checkPatchVersion(Context context, @Nullable String[] groupArray, final ICheckPatchVersionHandler handler) {
        

        // Returns without a callback for a null handler.
        if (handler == null) {
            return;
        }

        if (context != null) {
            NXPatcher._contextRef = new WeakReference<Context>(context.getApplicationContext());
        }

        // While a download runs, Downloading is reported directly, without the check thread or the
        // in-progress flag.
        if (NXPatcherDownloadService.isDownloading()) {
            PatchStatus patchStatus = new PatchStatus();
            patchStatus.setStatus(Status.Patch.Downloading);

            finishCheckPatchVersion(patchStatus, null, groupArray, handler);
            return;
        }

        // Copied into a final local so the posted Runnable can capture it.
        final String[] groups = groupArray;

        NXPatcher.getCheckVersionHandlerThread().post(new Runnable() {
            @Override
            public void run() {
                // Returns without a callback when another check holds the flag.
                if (!tryBeginCheckVersion()) {
                    return;
                }
                NXPatcher.setCheckVersionInProgress(true);
                NXReport.getInstance().reportCheckPatchVersion(_contextRef.get(), groups);

                // Each call fetches fresh version data, which first clears the static snapshot.
                NXPatcher.requestVersion((Context) NXPatcher.getContextRef().get(), new NXNetwork.CompleteHandler() {
                    @Override
                    public void onResult(NXResponse r) {
                        if (r.getError() != null || r.getData() == null) {
                            Error error = Error.build(_contextRef.get(), r.getStatus(), r.getError());

                            PatchStatus patchStatus = new PatchStatus();
                            patchStatus.setStatus(Status.Patch.Error);

                            finishCheckPatchVersion(patchStatus, error, groups, handler);
                            return;
                        }

                        // Patch data must be present before group versions can be compared.
                        downloadPatchData(_contextRef.get(), new NXPatcherPatch.CompleteDownloadPatchDataHandler() {
                            @Override
                            public void onComplete(Error e) {
                                if (e != null) {
                                    PatchStatus patchStatus = new PatchStatus();
                                    patchStatus.setStatus(Status.Patch.Error);

                                    finishCheckPatchVersion(patchStatus, e, groups, handler);
                                    return;
                                }

                                // Given groups are checked together with the default group; a null
                                // array checks every group listed in the patch.
                                Set<String> groupList = new HashSet<>();
                                if (groups != null) {
                                    groupList.add(DEFAULT_GROUP_NAME);
                                    groupList.addAll(Arrays.asList(groups));
                                } else {
                                    // Restores the patch from the stored Version when it is
                                    // missing.
                                    if (getPatch2() == null) {
                                        setPatch(getVersion().getPatch());
                                    }

                                    groupList.addAll(getPatch2().getFiles().keySet());
                                }

                                // The returned status covers the whole set; any group behind the
                                // server makes it something other than Latest.
                                PatchStatus patchStatus = createPatchStatus(_contextRef.get(), groupList);
                                finishCheckPatchVersion(patchStatus, null, groupList.toArray(new String[]{}), handler);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Stores the status, including Error and Downloading statuses, then clears the in-progress
     * flag, reports and calls the handler.
     */
    private static void finishCheckPatchVersion(PatchStatus patchStatus, Error e, String[] groupArray, ICheckPatchVersionHandler handler) {
        _patchStatus = patchStatus;
        _checkVersionInProgress = false;

        // The minimum patch version is computed over the groups that were actually checked.
        NXReport.getInstance().reportCheckPatchVersionResult(getContext(), patchStatus, NXSystemInfo.getMinimumPatchVersion(getContext(), groupArray), e);
        handler.onCheckPatchVersionResult(patchStatus, e);
    }

    /**
     * @public
     * @brief          리소스의 버저닝을 조회합니다. 초기화 이후 1회는 호출해야 합니다.
     * @details        등록되지 않은 그룹명일 경우 에러가 발생합니다.
     * @param context
     * @param handler
     */
    public static void checkResource(Context context, ICheckResourceHandler handler) {
        // Default and EVE groups only, without verification.
        NXLog.i("resource checking will start.");
        checkResource(context, null, false, true, handler);
    }

    /**
     * @public
     * @brief          리소스의 버저닝을 조회합니다. 초기화 이후 1회는 호출해야 합니다.
     * @details        등록되지 않은 그룹명일 경우 에러가 발생합니다.
     * @param context
     * @param groupArray
     * @param handler
     */
	public static void checkResource(Context context, @Nullable String[] groupArray, ICheckResourceHandler handler) {
        // The given groups are checked together with the default and EVE groups, without
        // verification.
        NXLog.i("resource checking will start with groups");
        checkResource(context, groupArray, false, true, handler);
    }

    /**
     * @public
     * @brief          리소스의 버저닝을 조회합니다. 초기화 이후 1회는 호출해야 합니다.
     * @details        3번째 인수를 true로 전달하면 리소스 검증을 함께 수행합니다.
     * @param context
     * @param groupArray
     * @param needVerify
     * @param handler
     */
    public static void checkResource(Context context, @Nullable String[] groupArray, boolean needVerify, ICheckResourceHandler handler) {
        NXLog.i("resource checking will start with groups with verification(" + needVerify + ").");
        checkResource(context, groupArray, needVerify, true, handler);
    }

    @Deprecated
    public static void checkVersion(Context context, String[] groupArray, ICheckVersionResultHandler handler) {
        checkVersion(context, groupArray, false, handler);
    }

    /**
     * The array variant follows the same rules as the single-name variant: null runs the full
     * chain, otherwise only these groups are checked.
     */
    @Deprecated
    public static void checkVersion(Context context, String[] groupArray, boolean force, final ICheckVersionResultHandler handler) {
        if (handler == null) {
            return;
        }

        if (groupArray == null) {
            checkVersion(context, force, handler);
            return;
        }

        wrappedCheckVersion(context, groupArray, force, false, handler);
    }

	/**
	 * Core resource check, run on the check thread. It resolves the patch and groups, stops early
	 * for busy downloads, unknown groups or up-to-date groups, and otherwise starts an analysis
	 * that reports the result.
	 */
	private static void checkResource(Context context, @Nullable String[] groupArray, final boolean needVerify, final boolean isDefaultGroupIncluded, final ICheckResourceHandler handler) {
        

        // Returns for a null handler before anything is stored or reported.
        if (handler == null) {
            return;
        }

        // Reporting below needs a stored context, either from this call or from an earlier one.
        if (context != null) {
            NXPatcher._contextRef = new WeakReference<Context>(context.getApplicationContext());
        }

        NXReport.getInstance().reportCheckResource(_contextRef.get(), needVerify, groupArray);

        final String[] groups = groupArray;
        getCheckVersionHandlerThread().post(new Runnable() {
            @Override
            public void run() {
                // Returns without a callback when another check holds the flag.
                if (!tryBeginCheckVersion()) {
                    return;
                }

                // Without a Version, an Error status is stored and reported; this also clears the
                // flag just taken.
                if (getVersion() == null) {
                    PatchStatus patchStatus = new PatchStatus();
                    patchStatus.setStatus(Status.Patch.Error);
                    setPatchStatus(patchStatus);

                    dispatchCheckResourceResult(getPatchStatus2(), null, Error.sdkInitFirst(), handler);
                    return;
                }

                // Restores the patch from the stored Version before it is read below.
                if (getPatch2() == null) {
                    setPatch(getVersion().getPatch());
                }

                _checkVersionInProgress = true;

                // With defaults included, the default and EVE groups are always added; a set
                // removes duplicates from the given names.
                Set<String> groupList = new HashSet<>();
                if (isDefaultGroupIncluded) {
                    groupList.add(DEFAULT_GROUP_NAME);
                    groupList.add(EVE_RESOURCE_GROUP_NAME);
                }
                if (groups != null) {
                    groupList.addAll(Arrays.asList(groups));
                }

                // Totals from an earlier check are kept in these locals, despite the downloaded*
                // names, and are reused only when the groups are already downloading.
                long prevDownloadedByte = 0;
                int prevDownloadedFileCount = 0;
                long downloadedByte = 0;
                int downloadedFileCount = 0;
                if (getDownloadInformation() != null) {
                    prevDownloadedByte = getDownloadInformation().getPrevDownloadedByte();
                    prevDownloadedFileCount = getDownloadInformation().getPrevDownloadedFileCount();
                    downloadedByte = getDownloadInformation().getTotalByte();
                    downloadedFileCount = getDownloadInformation().getTotalFileCount();
                }

                // May return Downloading, Paused, Latest or UpdateNeeded, and may delete stale
                // temporary group data.
                PatchStatus patchStatus = createPatchStatus(_contextRef.get(), groupList);
                DownloadInformation downloadInformation = new DownloadInformation();
                // Records the local patch version of each explicitly requested group; the added
                // default groups are not listed.
                if (groups != null) {
                    for (String group : groups) {
                        downloadInformation.addDownloadGroupInfo(group, NXSystemInfo.getPatchVersion(_contextRef.get(), group));
                    }
                }

                // A non-null patch is required here; it was restored above when missing.
                downloadInformation.setTargetPatchVersion(getPatch2().getPatchVersion());

                // The same groups are already downloading, so the earlier totals are carried over
                // and downloaderBusy is returned together with the Downloading status.
                if (patchStatus.getStatus() == Status.Patch.Downloading) {
                    NXLog.i("requested group is already downloading");
                    downloadInformation.setPrevDownloadedFileCount(prevDownloadedFileCount);
                    downloadInformation.setPrevDownloadedByte(prevDownloadedByte);

                    downloadInformation.setTotalFileCount(downloadedFileCount);
                    downloadInformation.setTotalByte(downloadedByte);

                    setPatchStatus(patchStatus);
                    setDownloadInformation(downloadInformation);

                    dispatchCheckResourceResult(getPatchStatus2(), getDownloadInformation(), Error.downloaderBusy(), handler);
                    return;
                }

                // Replaces the patch with the one from the stored Version, which discards target
                // files from any earlier analysis.
                setPatch(getVersion().getPatch());

                // No patch in the Version means the server has no registered patch version for
                // this client.
                if (getPatch2() == null) {
                    patchStatus.setStatus(Status.Patch.Error);
                    setPatchStatus(patchStatus);

                    dispatchCheckResourceResult(getPatchStatus2(), null, Error.unregisteredPatchVersion(), handler);
                    return;
                }

                // A download of other groups blocks the check; here no status or information is
                // passed to the handler.
                if (NXPatcherDownloadService.isDownloading()) {
                    NXLog.w("Downloader busy.");
                    dispatchCheckResourceResult(null, null, Error.downloaderBusy(), handler);
                    return;
                }

                // Every requested group must exist in the patch; the first unknown name ends the
                // check with that name in the error.
                for (String groupEle : groupList) {
                    if (!getPatch2().hasGroup(groupEle)) {
                        NXLog.w("requested wrong group name - " + groupEle);
                        patchStatus.setStatus(Status.Patch.Error);
                        setPatchStatus(patchStatus);

                        dispatchCheckResourceResult(getPatchStatus2(), null, Error.wrongGroupName(groupEle), handler);
                        return;
                    }
                }

                // Fast path: Latest, no verification requested, and a light validation passes, so
                // no analysis is needed.
                if (patchStatus.getStatus() == Status.Patch.Latest && !needVerify && getPatch2().validate(_contextRef.get(), groupList, false, null)) {
                    NXLog.i("requested group state is latest.");

                    setPatchStatus(patchStatus);
                    setDownloadInformation(downloadInformation);
                    dispatchCheckResourceResult(getPatchStatus2(), getDownloadInformation(), null, handler);
                    return;
                }

                // Analysis runs, fills the download targets and reports the result through
                // dispatchCheckResourceResult.
                runAnalyzeResource(context, groupList, needVerify, patchStatus, downloadInformation, handler);
            }
        });
    }

	/**
	 * Clears the in-progress flag, reports the result and calls the handler; every resource-check
	 * path ends here.
	 */
	private static void finishCheckResource(final PatchStatus patchStatus, final DownloadInformation downloadInformation, Error e, ICheckResourceHandler handler) {
		_checkVersionInProgress = false;

		NXReport.getInstance().reportCheckResourceResult(getContext(), patchStatus, downloadInformation, e);
		handler.onCheckResourceResult(patchStatus, downloadInformation, e);
	}

	/**
	 * Delivers a successful download. Deprecated handlers receive the map only; current handlers
	 * also receive the patch version and a report is sent.
	 */
	private static void finishDownload(final Map<String, String> downloadedFileHashMap, IInternalDownloadHandler handler) {
		if (handler instanceof IDownloadResultHandler) {
			((IDownloadResultHandler) handler).onComplete(downloadedFileHashMap);
		} else if (handler instanceof IDownloadHandler) {
			// 0 is used when no patch is loaded.
			int evePatchVersion = 0;
			if (_patch != null) {
				evePatchVersion = _patch.getPatchVersion();
			}
			NXReport.getInstance().reportDownloadResult(getContext(), evePatchVersion, _appStates, null);
			((IDownloadHandler) handler).onComplete(downloadedFileHashMap, evePatchVersion, null);
		}
	}

	/**
	 * Current handlers receive the error through onComplete with a null map, and a report is sent;
	 * deprecated handlers receive onError with no file info.
	 */
	private static void finishDownloadWithError(final Error e, IInternalDownloadHandler handler) {
		if (handler instanceof IDownloadResultHandler) {
			((IDownloadResultHandler) handler).onError(e, null);
		} else if (handler instanceof IDownloadHandler) {
			int evePatchVersion = 0;
			if (_patch != null) {
				evePatchVersion = _patch.getPatchVersion();
			}
			NXReport.getInstance().reportDownloadResult(getContext(), evePatchVersion, _appStates, e);
			((IDownloadHandler) handler).onComplete(null, evePatchVersion, e);
		}
	}

    /**
     * Collects the files in the DownloadFail state, keyed by path, and reports downloadsFail to
     * the registered handler. A null map delivers nothing.
     */
    private static void finishDownloadWithFailedFiles(Map<String, File> failedDownloadFiles) {
        if (failedDownloadFiles != null) {
            // Only failed files are kept, so successful entries in the service's map are dropped
            // here.
            Map<String, File> failedFiles = new HashMap<>();
            for (File f : failedDownloadFiles.values()) {
                if (f.getFileState() == NXPatcherFile.FileState.DownloadFail) {
                    failedFiles.put(f.getPath(), f);
                }
            }
            // A single error code covers every failed file; the files themselves travel
            // separately.
            Error error = Error.downloadsFail();

            // The deprecated handler receives the count and total size of the failed files through
            // FilesInfo.
            if (_patcherDownloadHandler instanceof IDownloadResultHandler) {
                List<File> files = new ArrayList<>(failedFiles.values());
                ((IDownloadResultHandler) _patcherDownloadHandler).onError(error, new FilesInfo(files));
            } else if (_patcherDownloadHandler instanceof IDownloadHandler) {
                // The patch version goes into the report and the callback; the EVE version goes
                // only into the EVE error report.
                int patchVersion = 0;
                if (_patch != null) {
                    patchVersion = _patch.getPatchVersion();
                }

                int evePatchVersion = 0;
                if (_patch != null) {
                    evePatchVersion = _patch.getEvePatchVersion();
                }

                // The EVE report receives the service's full map, not the filtered one.
                NXReport.getInstance().reportDownloadResult(getContext(), patchVersion, _appStates, error);
                NXReport.getInstance().reportEveErrorResult(failedDownloadFiles, evePatchVersion);

                // Maps each failed path to its absolute resource file path; without a context the
                // map stays empty.
                Map<String, String> fileHashMap = new HashMap<>();

                // Without a stored context, the paths cannot be resolved and the handler receives
                // an empty map.
                if( getContext() != null ) {
                    for (File f : failedFiles.values()) {
                        String filePath = f.getPath();
                        fileHashMap.put(filePath, NXFileManager.getResourceFilePath(getContext(), filePath).getAbsolutePath());
                    }
                }

                ((IDownloadHandler) _patcherDownloadHandler).onComplete(fileHashMap, patchVersion, error);
            }
        }
    }

    /**
     * Clears the in-progress flag before the handler runs, so the handler can start checkBuild at
     * once.
     */
    private static void finishInit(boolean success, Error e, IPatcherInitHandler handler) {
        _checkVersionInProgress = false;

        NXReport.getInstance().reportInitResult(getContext(), success, e);
        handler.onInitResult(success, e);
    }

    /**
     * Clears the flag, reports and calls the handler, in that order, like the other finish
     * methods.
     */
    private static void finishValidateResource(Error e, IValidateResourceHandler handler) {
        _checkVersionInProgress = false;

        NXReport.getInstance().reportValidateResourceResult(getContext(), e);
        handler.onValidateResourceResult(e);
    }

    /**
     * Lazily starts one HandlerThread; every posted version or resource check runs on its looper,
     * one after another.
     */
    private static Handler getCheckVersionHandlerThread() {
        if (_checkVersionHandlerThread == null) {
            HandlerThread handlerThread = new HandlerThread("com.callalin.pub.bar.versioncheck");
            handlerThread.start();

            // The Handler is bound to that thread's looper, so post queues work there instead of
            // on the caller's thread.
            _checkVersionHandlerThread = new Handler(handlerThread.getLooper());
        }

        return _checkVersionHandlerThread;
    }

    /**
     * @public
     * @brief 패처의 에러 정보를 담습니다.
     * @details 에러 코드와 메시지를 담습니다.
     */
    @Keep
	public static class Error {
		/**
		 * Public error codes that handlers compare with getCode; codeOf reads the same field
		 * inside the package.
		 */
		public static final int CodeTimeout = 80001;
		public static final int CodeNoConnection = 80002;
		public static final int CodeAuthFail = 80003;
		public static final int CodeServerFailed = 80004;
		public static final int CodeHTTPURLConnectionError = 80005;
		public static final int CodeUserCanceled = 80006;

		public static final int CodeWrongFormat = 80101;

		public static final int CodeServiceDenied = 80102;
        public static final int CodeUnsupportedMarket = 80104;
        public static final int CodeUnregisteredBuildVersion = 80105;
        public static final int CodeAlreadyLatest = 80106;
        public static final int CodeCanNotAccessStorage = 80107;
        public static final int CodeDownloadsFail = 80108;
        public static final int CodeDownloaderBusy = 80109;
        public static final int CodeWrongGroupName = 80110;
        public static final int CodeWrongConfigSetting = 80111;
        public static final int CodeInappropriateBuildStatus = 80112;

        public static final int CodeNotEnoughSpace = 80103;

        public static final int CodeUnregisteredPatchResource = 80115;
        public static final int CodeUnregisteredPatchVersion = 80116;
        public static final int CodeUsableSpaceZero = 80117;
        public static final int CodeTooLargeToDownload = 80118;

        /** 初期化メソッド「init」が呼ばれていない場合の状況 */
        public static final int CodeInitMethodNotCalled = 80119;

        
        
        
        public static final int CodeInappropriatePatchStatus = 80121;

        /** パッチリカバリーが必要 (整合性チェック失敗など) */
        public static final int CodeNeedPatchRecovery = 80122;

        /** パッチデータなどの処理中に失敗 */
        public static final int CodeCreatePatchDataFailed = 80123;

        /** サービス API のタイムアウト */
        public static final int CodeServiceTimeout = 80124;

        /**
         * Codes below 80100 that do not follow the numbering of the other groups.
         */
        public static final int CodeUnexpectedNetworkResponse = 80098;
        public static final int CodeETC = 80099;

        /**
         * Code and message are set only by the constructors and never change afterwards.
         */
        private int _code;
        private String _msg;

        /**
         * Package shortcut to the code; the argument must not be null.
         */
        static int codeOf(Error error) {
            return error._code;
        }

        /** 이미 최신상태임 */
        /**
         * @public
         * @brief          이미 최신상태임을 의미합니다.
         * @details
         */
		@NonNull
		public static Error alreadyUpdated() {
			String msg = NXPatcherLocalizationManager.getLocalizedString(getContext(), "error_already_updated", "Already updated the latest version.");
			return new Error(CodeAlreadyLatest, msg);
		}

		/**
		 * Converts a network error into an Error. A null error gives null, a positive HTTP status
		 * uses the status mapping, and otherwise the error's own code and message are kept.
		 */
		static Error build(Context context, int status, NXResponse.Error e) {
			if (e == null) {
				return null;
			}

            // For example, status 403 leads to the status constructor and then to
            // CodeServiceDenied.
            if (status > 0) {
                return new Error(context, status, e);
            }

            // Without an HTTP status, the server's code and message pass through unchanged.
            return new Error(e.getCode(), e.getMessage());
        }

        /** 커넥션 에러 */
        /**
         * @public
         * @brief          커넥션 에러
         * @details
         */
		@NonNull
		public static Error connectionError() {
			String msg = NXPatcherLocalizationManager.getLocalizedString(getContext(), "error_connection", "Timed out.");
			return new Error(CodeNoConnection, msg);
		}

        public static Error createPatchDataFailed() {
            String msg = NXPatcherLocalizationManager.getLocalizedString(getContext(), "error_create_patch_data_failed", "Failed to create patch data.");
            return new Error(CodeCreatePatchDataFailed, msg);
        }

		/** 다운로더가 사용중일 때 */
		/**
		 * @public
		 * @brief          다운로더가 사용중임을 의미합니다.
		 * @details
		 */
		@NonNull
		public static Error downloaderBusy() {
			String msg = NXPatcherLocalizationManager.getLocalizedString(getContext(), "error_downloader_busy", "Downloader is currently in use.");
			return new Error(CodeDownloaderBusy, msg);
		}

		/** 다운로드가 중간에 실패하여 다시 다운로드 요청. */
		/**
		 * @public
		 * @brief          다운로드가 중간에 실패하여 다시 다운로드 요청.
		 * @details
		 */
		@NonNull
		public static Error downloadsFail() {
			String msg = NXPatcherLocalizationManager.getLocalizedString(getContext(), "error_download_fail", "Patch download failed.");
			return new Error(CodeDownloadsFail, msg);
		}

        /**
         * Maps server error codes from a 400 response to SDK errors; several server codes can map
         * to one SDK error.
         */
        private Error error400(Context context, int code) {
            switch (code) {
                case 90101:
                case 90001:
                case 90102:
                case 90002:
                    return wrongFormat();
                case 90103:
                    return unsupportedMarket();
                case 90104:
                    return unregisteredBuildVersion();
                case 90106:
                    return unregisteredPatchResource();
                case 90107:
                    return unregisteredPatchVersion();
                // Unlisted codes fall back to 80099, the value of CodeETC, with a fixed English
                // message that is not localized.
                default:
                    return new Error(80099, "Unexpected server error.");
            }
        }

        /** HttpUrlConnection 실패 */
        /**
         * @public
         * @brief          HttpUrlConnection 에러
         * @details
         */
		@NonNull
		public static Error httpUrlConnectionError() {
			String msg = NXPatcherLocalizationManager.getLocalizedString(getContext(), "error_http_url_connection_error", "The response from the HTTP URL connection is abnormal.");
			return new Error(CodeHTTPURLConnectionError, msg);
		}

        /** 적절하지 않은 빌드 상태임 */
		/**
		 * @public
		 * @brief          적절하지 않은 빌드 상태임을 의미합니다.
		 * @details
		 */
		@NonNull
        public static Error inappropriateBuildStatus() {
            String msg = NXPatcherLocalizationManager.getLocalizedString(getContext(), "error_inappropriate_build_status", "The build must be updated first.");
            return new Error(CodeInappropriateBuildStatus, msg);
        }

        /** 적절하지 않은 패치 상태임 */
		/**
		 * @public
		 * @brief          적절하지 않은 패치 상태임을 의미합니다.
		 * @details
		 */
		@NonNull
        public static Error inappropriatePatchStatus() {
            String msg = NXPatcherLocalizationManager.getLocalizedString(getContext(), "error_inappropriate_patch_status", "Inappropriate patch status.");
            return new Error(CodeInappropriatePatchStatus, msg);
        }

        /** 다운 받을 파일의 크기가 너무 큰 경우 */
        /**
         * @public
         * @brief          다운 받을 파일의 크기가 너무 큰 경우를 의미합니다.
         * @details
         */
		@NonNull
		public static Error largeToDownload() {
			String msg = NXPatcherLocalizationManager.getLocalizedString(getContext(), "error_large_to_download", "The file size is too large to download.");
			return new Error(CodeTooLargeToDownload, msg);
		}

        /** パッチデータの整合性チェックなどで整合性がない場合 */
        /**
         * @public
         * @brief          パッチデータの整合性チェックなどで整合性がない場合
         * @details
         */
        @NonNull
        public static Error needPatchRecovery() {
            String msg = NXPatcherLocalizationManager.getLocalizedString(getContext(), "error_need_patch_recovery", "Patch recovery is required.");
            return new Error(CodeNeedPatchRecovery, msg);
        }

        /** 파일 시스템 내의 파일 접근시 파일이 없거나 디렉토리를 찾을수 없음 */
        /**
         * @public
         * @brief          파일 시스템 내의 파일 접근시 파일이 없거나 디렉토리를 찾을수 없음을 의미합니다.
         * @details
         */
        @NonNull
        public static Error noSuchFileOrDirectory() {
            String msg = NXPatcherLocalizationManager.getLocalizedString(getContext(), "error_no_such_file_or_directory", "The operation couldn't be completed. No such file or directory.");
            return new Error(CodeCanNotAccessStorage, msg);
        }

        /** 저장 공간 부족 */
		/**
		 * @public
		 * @brief          저장 공간 부족을 의미합니다.
		 * @details
		 */
		@NonNull
		public static Error notEnoughStorage() {
			String msg = NXPatcherLocalizationManager.getLocalizedString(getContext(), "error_not_enough_space", "Not enough free storage.");
			return new Error(CodeNotEnoughSpace, msg);
		}

		/** SDK must be initialized first */
		/**
		 * @public
		 * @brief          SDK must be initialized first
		 * @details
		 */
		@NonNull
        public static Error sdkInitFirst() {
            String msg = NXPatcherLocalizationManager.getLocalizedString(getContext(), "error_sdk_init_first", "SDK must be initialized first.");
            return new Error(CodeInitMethodNotCalled, msg);
        }

        /** 서버의 확인되지 않은 에러임을 의미합니다. */
        /**
         * @public
         * @brief          서버의 확인되지 않은 에러임을 의미합니다.
         * @details
         */
		public static Error serverFailed(@NonNull String message) {
			// The localized template has one %s, which receives the message.
			String msg = NXPatcherLocalizationManager.getLocalizedString(getContext(), "error_server_failed", "Server Error - %s");
			return new Error(CodeServerFailed, String.format(msg, message));
		}

        /** 네트워크 응답 지연에 의한 에러 */
        /**
         * @public
         * @brief          네트워크 응답 지연에 의한 에러를 의미합니다.
         * @details
         */
		@NonNull
		public static Error timedOut() {
			String msg = NXPatcherLocalizationManager.getLocalizedString(getContext(), "error_connection", "Timed out.");
			return new Error(CodeTimeout, msg);
		}

        /** 네트워크 에러 */
        /**
         * @public
         * @brief          네트워크 에러를 의미합니다.
         * @details
         */
        @NonNull
        public static Error unexpectedNetworkResponse() {
            String msg = NXPatcherLocalizationManager.getLocalizedString(getContext(), "error_unexpected_network_response", "A network error has occurred.");
            return new Error(CodeUnexpectedNetworkResponse, msg);
        }

        /** 사용 중인 버전이 서버에서 지원되지 않음 */
		/**
		 * @public
		 * @brief          사용 중인 버전이 서버에서 지원되지 않음을 의미합니다.
		 * @details
		 */
		@NonNull
        public static Error unregisteredBuildVersion() {
            String msg = NXPatcherLocalizationManager.getLocalizedString(getContext(), "error_unregistered_build_version", "Unregistered build version.");
            return new Error(CodeUnregisteredBuildVersion, msg);
        }

        /** 현재 요청한 리소스가 유효하지 않은 리소스 */
		/**
		 * @public
		 * @brief          현재 요청한 리소스가 유효하지 않은 리소스를 의미합니다.
		 * @details
		 */
		@NonNull
		public static Error unregisteredPatchResource() {
			String msg = NXPatcherLocalizationManager.getLocalizedString(getContext(), "error_unregistered_patch_resource", "Unregistered patch resource.");
			return new Error(CodeUnregisteredPatchResource, msg);
		}

        /** 등록되지 않은 패치 버전 */
		/**
		 * @public
		 * @brief          등록되지 않은 패치 버전을 의미합니다.
		 * @details
		 */
		@NonNull
		public static Error unregisteredPatchVersion() {
			String msg = NXPatcherLocalizationManager.getLocalizedString(getContext(), "error_unregistered_patch_version", "Unregistered patch version.");
			return new Error(CodeUnregisteredPatchVersion, msg);
		}

        /** 지원되지 않는 마켓임 */
        /**
         * @public
         * @brief          지원되지 않는 마켓임을 의미합니다.
         * @details
         */
		@NonNull
        public static Error unsupportedMarket() {
            String msg = NXPatcherLocalizationManager.getLocalizedString(getContext(), "error_unsupported_market", "Unsupported market.");
            return new Error(CodeUnsupportedMarket, msg);
        }

        /** device free space is 0 */
		/**
		 * @public
		 * @brief          device free space is 0
		 * @details
		 */
		@NonNull
        public static Error usableSpaceZero() {
            String msg = NXPatcherLocalizationManager.getLocalizedString(getContext(), "error_usable_space_zero", "The free space of the device is 0. Patch Directory did not create for unknown issue.");
            return new Error(CodeUsableSpaceZero, msg);
        }

        /** 유저가 다운로드를 중단함 */
		/**
		 * @public
		 * @brief          유저가 다운로드를 중단함을 의미합니다.
		 * @details
		 */
		@NonNull
		public static Error userCancelled() {
			String msg = NXPatcherLocalizationManager.getLocalizedString(getContext(), "error_user_cancelled", "User cancelled download.");
			return new Error(CodeUserCanceled, msg);
		}

        /**
         * Used with fixed English texts such as "Invalid Context" that are not localized.
         */
        static Error wrongFormat(@NonNull String message) {
            return new Error(CodeWrongFormat, message);
        }

        /** 잘못된 그룹명 */
        /**
         * @public
         * @brief          잘못된 그룹명을 의미합니다.
         * @details
         */
		@NonNull
		public static Error wrongGroupName(@NonNull String groupName) {
			// The group name is inserted into the localized template through %s.
			String msg = NXPatcherLocalizationManager.getLocalizedString(getContext(), "error_wrong_group_name", "Wrong Group Name - %s");
			return new Error(CodeWrongGroupName, String.format(msg, groupName));
		}

        public int getCode() {
            return _code;
        }

        public String getMessage() {
            return _msg;
        }

        /**
         * Serializes the code and message as JSON for reports; JSON errors are only printed.
         */
        JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("code", getCode());
                json.put("message", getMessage());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return json;
        }

        public String toString() {
            return "Error : " + _msg + " (" + _code + ")";
        }

        /**
         * Private, so Errors come only from the factories and the build methods.
         */
        private Error(int code, @NonNull String msg) {
            _code = code;
            _msg = msg;
        }

        /** 잘못된 형식의 요청 에러 */
        @NonNull
        public static Error wrongFormat() {
            String msg = NXPatcherLocalizationManager.getLocalizedString(getContext(), "error_wrong_format", "Invalid request.");
            return new Error(CodeWrongFormat, msg);
        }

        /**
         * Gives null for a null or empty message, so callers can treat "no message" as "no error".
         */
        static Error build(Context context, int code, String message) {
            if (message != null && message.length() > 0) {
                return new Error(code, message);
            }

            return null;
        }

        /** HTTP 상태 코드에 따른 서버 응답 에러 */
        private Error(Context context, int status, @NonNull NXResponse.Error e) {
            // default
            this._code = CodeServerFailed;

            // By default the message is the server code joined to its message by a colon; for
            // example, code 5 with "x" gives "5:x".
            _msg = e.getCode() + ":" + e.getMessage();

            switch (status) {
                // A 400 takes both code and message from the mapped error.
                case 400:
                    Error err = error400(context, e.getCode());
                    _code = err._code;
                    _msg = err._msg;
                    break;
                // Only the code changes; the combined server message is kept.
                case 403:
                    _code = CodeServiceDenied;
                    break;
                case 401:
                    _code = CodeAuthFail;
                    break;
                // Statuses other than 400, 401 and 403 keep CodeServerFailed with the combined
                // message.
                case 500:
                    break;
                default:
                    break;
            }
        }

        /** 버저닝 서버가 undefined 에러를 전달함 */
        static boolean isUndefinedServerError(int code, int status) {
            // Returns true when the error should trigger the static fallback. A 400 never does,
            // and neither do the listed codes.
            if (status == 400) {
                return false;
            }

            // Any code not listed counts as undefined; for example, CodeTimeout with status 500
            // gives true.
            switch (code) {
                case CodeNoConnection:
                case CodeWrongFormat:
                case CodeUnsupportedMarket:
                case CodeUnregisteredBuildVersion:
                case CodeUnregisteredPatchResource:
                case CodeUnregisteredPatchVersion:
                    return false;
                default:
                    return true;
            }
        }
    }

    /**
     * @public
     * @brief          빌드 버전 상태
     * @details        빌드 버전 상태를 담습니다. 최신 상태의 경우 업데이트를 수행하지 않고 UpdateNeeded 상태인경우가 아닌이상 사용자가 업데이트를 실행하지 않을수 있습니다.
     */
    @Keep
	public static class BuildStatus {
        /**
         * Null only when built through the private constructor and not yet set.
         */
        private Status.Build _buildStatus;

        /**
         * Static helper that sets the status on an instance created with the private constructor.
         */
        static void applyStatus(BuildStatus instance, Status.Build status) {
            instance.setStatus(status);
        }

        private void setStatus(Status.Build status) {
            _buildStatus = status;
        }

        public Status.Build getStatus() {
            return _buildStatus;
        }

        private BuildStatus() {
        }

        /**
         * Classifies this app's build against the server. For example, current 14, latest 15 and
         * minimum 12 give UpdateAvailable, while a current build below 12 gives UpdateNeeded.
         */
        BuildStatus(Context context, Version version) {
            int currentBuild = NXSystemInfo.getBuildNumber(context);

            // The latest build number comes from the argument, but the minimum is read from the
            // stored Version through getVersion(), so the stored Version must be set before
            // construction; every caller shown does so.
            if (version.getLatestBuildNumber() <= currentBuild) {
                _buildStatus = Status.Build.Latest;
            } else if (getVersion().getMinBuildNumber() <= currentBuild) {
                _buildStatus = Status.Build.UpdateAvailable;
            } else {
                _buildStatus = Status.Build.UpdateNeeded;
            }
        }

	}

    /**
     * @brief          패치 버전 상태
     * @details        패치 어떤 버전인지 패치의 상태를 담습니다.(최신 상태인경우 / 업데이트 해야하는 경우 / 업데이트 중인경우)
     */
    @Keep
	public static class PatchStatus {
        /**
         * Written only by the constructor and setStatus; null until one of them runs.
         */
        private com.callalin.pub.bar.NXPatcher.Status.Patch _patchStatus;

        /**
         * True when every group's local patch version equals the server's; an empty group set
         * gives true.
         */
        private boolean checkLatest(Context context, Set<String> groupList, Version version) {
            int serverVersion = version.getPatch().getPatchVersion();
            // Returns at the first group that differs, so the remaining groups are not read.
            for (String group : groupList) {
                if (serverVersion != NXSystemInfo.getPatchVersion(context, group)) {
                    return false;
                }
            }

            return true;
        }

        /**
         * True when every group has an interrupted download of the current server version. Groups
         * with a stale interrupted download lose their temporary data and count as not paused.
         */
        private boolean checkPaused(Context context, Set<String> groupList, Version version) {
            // Without patch data there is nothing to resume.
            if (version.getPatch() == null) {
                return false;
            }

            // Stays true only if no group reaches the assignment below the if; an empty set
            // therefore gives true.
            boolean stopAll = true;
            for (String group : groupList) {
                int prevPatchVersion = NXSystemInfo.getPatchDownloadingVersion(context, group);
                // 0 means no interrupted download for this group, so the group counts as not
                // paused.
                if (prevPatchVersion != 0) {
                    // A negative value, or one equal to the server version, leaves the group
                    // paused.
                    if (prevPatchVersion <= 0 || prevPatchVersion == version.getPatch().getPatchVersion()) {
                        continue;
                    }
                    // A different positive version is stale, so the group's temporary version is
                    // reset to 0 and its temporary files are deleted before it counts as not
                    // paused.
                    NXFileManager.saveTempPatchVersion(context, 0, group);
                    NXFileManager.deleteTempGroup(context, group);//temp data for group deleted.
                }
                stopAll = false;
            }

            // For example, with server version 7, group A at 7 and group B at 0, the result is
            // false because B has no interrupted download.
            return stopAll;
        }

        public Status.Patch getStatus() {
            return _patchStatus;
        }

        void setStatus(Status.Patch status) {
            _patchStatus = status;
        }

        private PatchStatus() {
        }

        /**
         * Checks in order: Latest when there is no patch or every group is current; while
         * downloading, Downloading only for the exact same group set; otherwise Paused or
         * UpdateNeeded.
         */
        PatchStatus(Context context, Version version, @NonNull Set<String> groupList) {
            if (version.getPatch() == null || checkLatest(context, groupList, version)) {
                _patchStatus = Status.Patch.Latest;
                return;
            }

            if (NXPatcherDownloadService.isDownloading()) {
                Set<String> downloadingGroup = NXPatcher.getDownloadingGroupList();
                // The sets must be equal; a subset or superset of the downloading groups gives
                // UpdateNeeded.
                if (groupList.equals(downloadingGroup)) {
                    _patchStatus = Status.Patch.Downloading;
                } else {
                    _patchStatus = Status.Patch.UpdateNeeded;
                }

                return;
            }

            // checkPaused may delete stale temporary data as a side effect.
            if (checkPaused(context, groupList, version)) {
                _patchStatus = Status.Patch.Paused;
            } else {
                _patchStatus = Status.Patch.UpdateNeeded;
            }
        }
    }

    /**
     * @public
     * @brief          버전 정보 데이터를 담습니다.
     * @details        빌드 상태, 패치 상태와 다운로드 정보를 조회합니다.
     */
    @Keep
	public static class PatchInformation {
		/**
		 * Reads the shared static state on each call, so the values follow later checks and
		 * downloads.
		 */
		public Status.Build getBuildStatus() {
			if (getBuildStatus2() == null) {
				return Status.Build.Error;
			} else {
				return getBuildStatus2().getStatus();
			}
		}

        /**
         * Null until a check or download has created DownloadInformation.
         */
        public NXPatcherDownloadSize getCurrentDownloadSize() {
            if (getDownloadInformation() == null) {
                return null;
            }

            return getDownloadInformation().getCurrentDownloadSize();
        }

        public Status.Patch getPatchStatus() {
            if (getPatchStatus2() == null) {
                return Status.Patch.Error;
            } else {
                return getPatchStatus2().getStatus();
            }
        }

        /**
         * These getters return 0 instead of null when no DownloadInformation exists.
         */
        public long getDownloadedByte() {
            if (getDownloadInformation() == null) {
                return 0;
            } else {
                return getDownloadInformation().getTotalDownloadSize().getDownloadedByte();
            }
        }

        public int getDownloadedFileCount() {
            if (getDownloadInformation() == null) {
                return 0;
            } else {
                return getDownloadInformation().getTotalDownloadSize().getDownloadedFileCount();
            }
        }

        public long getTotalByte() {
            if (getDownloadInformation() == null) {
                return 0;
            } else {
                return getDownloadInformation().getTotalDownloadSize().getTotalByte();
            }
        }

        public int getTotalFileCount() {
            if (getDownloadInformation() == null) {
                return 0;
            } else {
                return getDownloadInformation().getTotalDownloadSize().getTotalFileCount();
            }
        }

        public NXPatcherDownloadSize getTotalDownloadSize() {
            if (getDownloadInformation() == null) {
                return null;
            }

            return getDownloadInformation().getTotalDownloadSize();
        }

        /**
         * Private; wrappedCheckVersion is the only place shown that creates an instance.
         */
        private PatchInformation() {
        }
    }

	/**
	 * @brief          리소스 설정 관련 정의를 담습니다.
	 * @details
	 */
	@Keep
	public static class ResourceConfig {

		/**
		 * @brief           TextureFormat 객체.
		 * @details         Texture Format Type 정보를 담습니다.
		 */
		@Keep
		public enum TextureFormat {
			/**
			 * Each constant maps to the lowercase string stored by setTextureFormat and sent in
			 * toJson.
			 */
			ETC("etc"),
			ETC1("etc1"),
			ETC1A("etc1-alpha"),
			PVRTC("pvrtc"),
			ATC("atc"),
			ASTC("astc"),
			ETC2("etc2"),
			DXT("dxt");

			TextureFormat(String format) {
				this.format = format;
			}

			final private String format;

            public String getValue() {
                return format;
            }
        }
	}

	/**
	 * @public
	 * @brief          패치 클라이언트의 설정 클래스이다. 객체생성을 통해 설정값을 조작할수 있다.
	 * @details        생성방법은 static 메서드 make를 통해 새로운 객체를 생성한다. make를 통해 생성하면 내부에 기본값과 함께 객체가 생성된다.
	 */
	@Keep
	public static class Config {
		/**
		 * Key names shared by the server's JSON and the "nxpub_sdk_config" preferences.
		 */
		final String NXPatchConfigEnableSdkConfig = "enable_sdk_config";
		final String NXPatchConfigAppleId = "app_id";
		final String NXPatchConfigAutoMoveToMarket = "auto_move_to_market";
		final String NXPatchConfigAllowsCellular = "allows_cellular";
		final String NXPatchConfigConcurrentDownload = "concurrent_download";
		final String NXPatchConfigDownloadCompletedMessage = "download_completed_message";
		final String NXPatchConfigDownloadContinueMessage = "download_continue_message";
		final String NXPatchConfigDownloadProgressMessage = "download_progress_message";
		final String NXPatchConfigDownloadPausedMessage = "download_paused_message";
		final String NXPatchConfigDownloadFailedMessage = "error_download_fail";
		final String NXPatchConfigDebugMode = "debug_mode";
		final String NXPatchConfigLanguage = "language";
		final String NXPatchConfigTextureFormat = "texture_encoding_type";
		final String NXPatchConfigQualityLevel = "quality_level";
		final String NXPatchConfigStreamingAssetsPath = "streaming_assets_path";
		final String NXPatchConfigStorageRate = "storage_rate";
		final String NXPatchConfigUseNewApi = "use_new_api";
        final String NXPatchConfigMarketUrl = "market_url";

        /**
         * Initialized to true by the constructor; loadConfig() can override it from preferences.
         */
        private boolean useNewApi;
        /**
         * Package access to the raw language, without the getter.
         */
        static String languageOf(Config config) {
            return config.language;
        }

        /** @public
         * @brief use a new API
         * @details 기본값은 true
         * @return
         */
        public boolean getUseNewApi() {
            return useNewApi;
        }

        /** @public
         * @brief use a new API
         * @details 만약 이전버전을 사용해야 할때에 false로 전달하면 된다.
         * @param useNewApi
         */
        public void setUseNewApi(boolean useNewApi) {
            this.useNewApi = useNewApi;
        }

		private boolean autoMoveToMarket = false;

        private String appId = null;
        /**
         * 20 parallel downloads unless set otherwise or overridden by the server.
         */
        private int conDownload = 20;
        /**
         * Cellular downloads are allowed by default.
         */
        private boolean allowCellular = true;
        private String downloadCompletedMessage = null;
        private String downloadProgressMessage = null;
        private String downloadPausedMessage = null;
        private String downloadFailedMessage = null;
        /**
         * Null means NXFileManager chooses the root directory.
         */
        private java.io.File fileRoot = null;

        /**
         * isDebugMode is true when this flag or the system debug property is set.
         */
        private boolean debugMode = false;

        private String language = null;

        /**
         * @brief 클라이언트 텍스쳐 인코딩 타입
         */
        private String textureFormat = null;

        /**
         * 0 means unset and is left out of toJson.
         */
        private int qualityLevel = 0;

        private String streamingAssetsPath = null;

        /**
         * @brief 다운로드에 필요한 저장 공간 배율
         */
        private double storageRate = 1.0;

        /**
         * @private
         */
        private boolean systemDebug = false;

        /**
         * An empty string, not null, means no market URL.
         */
        private String marketUrl = "";

        /**
         * @public
         * @brief          자동으로 마켓 이동 설정에 대한 값을 반환합니다.
         * @details        디폴트는 false 입니다.
         */
        public boolean getAutoMoveToMarket() {
            return this.autoMoveToMarket;
        }

        /** @public
         * @brief 언어 설정을 반환합니다.
         */
        public String getLanguage() {
            return this.language;
        }

        /**
         * @public App id 값을 반환합니다.
         * @return
         */
        public String getAppId() {
            return this.appId;
        }

        /**
         * @public
         * @brief          자동으로 마켓 이동 설정값을 조작합니다.
         * @details        true 값일경우 해당 스토어로 이동시킵니다.
         * @param value
         */
        public void setAutoMoveToMarket(boolean value) {
            this.autoMoveToMarket = value;
        }

        /**
         * @public
         * @brief 언어 설정 값을 조작합니다.
         */
        public void setLanguage(String value) {
            this.language = value;
        }

        /**
         * @public
         * @brief App Id 값을 설정 합니다
         * @detail Config 객체를 만드는 make 메서드로 앱 아이디를 설정할수 있습니다.
         */
        public void setAppId(String value) {
            this.appId = value;
        }

        /**
         * @public
         * @brief 동시다운로드를 설정 값을 반환합니다.
         */
        public int getConcurrentNumber() {
            return this.conDownload;
        }

        /**
         * @public
         * @brief 텍스쳐 인코딩 설정 값을 반환합니다.
         */
        public String getTextureFormat() {
            return this.textureFormat;
        }

        /**
         * @public
         * @brief 구성 요소 설정 값을 반환합니다.
         */
        public int getQualityLevel() {
            return this.qualityLevel;
        }

        /**
         * @public
         * @brief 스트리밍 자산 경로 설정 값을 반환합니다.
         */
        public String getStreamingAssetsPath() {
            return this.streamingAssetsPath;
        }

        /**
         * @public
         * @brief 저장 공간 설정 값을 반환합니다.
         */
        public double getStorageRate() {
            return this.storageRate;
        }

        /**
         * @public
         * @brief          동시 다운로드 설정값을 조작합니다.
         * @param value
         */
        public void setConcurrentNumber(int value) {
            this.conDownload = value;
        }

        /**
         * @public
         * @brief 텍스쳐 인코딩 설정값을 조작합니다.
         * @param value
         */
        public void setTextureFormat(ResourceConfig.TextureFormat value) {
            this.textureFormat = value.getValue();
        }

        /**
         * @public
         * @brief 텍스쳐 인코딩 설정값을 문자열로 조작합니다.
         * @param value
         */
        public void setTextureFormat(String value) {
            this.textureFormat = value;
        }

        /**
         * @public
         * @brief          구성 요소 설정 값을 변경합니다.
         * @details
         * @param value
         */
        public void setQualityLevel(int value) {
            this.qualityLevel = value;
        }

        /**
         * @public
         * @brief          스트리밍 자산 경로 설정
         */
        public void setStreamingAssetsPath(String value) {
            this.streamingAssetsPath = value;
        }

        /**
         * @public
         * @brief          서버에서 받은 SDK 설정 저장
         * @details        전달된 JsonObject 데이터를 기반으로 설정을 저장한 뒤 다시 불러옵니다.
         * @param json
         */
        public void loadConfig(JSONObject json, String language) {
            // A null body or an empty language restores the saved values instead. The language
            // must not be null, because its length is read.
            if (json == null || language.length() <= 0) {
                this.loadConfig();
                return;
            }

            try {
                // Stored in its own preferences file, separate from the download info in "nxpub".
                SharedPreferences pref = NXSystemInfo.getPreferences((Context) NXPatcher.getContextRef().get(), "nxpub_sdk_config");
                SharedPreferences.Editor editor = pref.edit();

                // The server can turn the feature off: the saved values are wiped and the method
                // returns without reloading, so the in-memory values stay as they were.
                if (json.has(NXPatchConfigEnableSdkConfig) && !json.getBoolean(NXPatchConfigEnableSdkConfig)) {
                    editor.clear();
                    editor.apply();
                    return;
                }

                // Each key found is stored and each key missing is removed, so the preferences
                // mirror the latest server body.
                if (json.has(NXPatchConfigAutoMoveToMarket)) {
                    editor.putBoolean(NXPatchConfigAutoMoveToMarket, json.getBoolean(NXPatchConfigAutoMoveToMarket));
                } else {
                    editor.remove(NXPatchConfigAutoMoveToMarket);
                }

                if (json.has(NXPatchConfigAllowsCellular)) {
                    editor.putBoolean(NXPatchConfigAllowsCellular, json.getBoolean(NXPatchConfigAllowsCellular));
                } else {
                    editor.remove(NXPatchConfigAllowsCellular);
                }

                if (json.has(NXPatchConfigConcurrentDownload)) {
                    editor.putInt(NXPatchConfigConcurrentDownload, json.getInt(NXPatchConfigConcurrentDownload));
                } else {
                    editor.remove(NXPatchConfigConcurrentDownload);
                }

                // Stored as a float, because SharedPreferences has no double type; loadConfig()
                // widens it back to a double.
                if (json.has(NXPatchConfigStorageRate)) {
                    editor.putFloat(NXPatchConfigStorageRate, (float) json.getDouble(NXPatchConfigStorageRate));
                } else {
                    editor.remove(NXPatchConfigStorageRate);
                }

                if (json.has(NXPatchConfigUseNewApi)) {
                    editor.putBoolean(NXPatchConfigUseNewApi, json.getBoolean(NXPatchConfigUseNewApi));
                } else {
                    editor.remove(NXPatchConfigUseNewApi);
                }
                // The market URL follows the same store-or-remove rule.
                if (json.has(NXPatchConfigMarketUrl)) {
                    editor.putString(NXPatchConfigMarketUrl, json.getString(NXPatchConfigMarketUrl));
                } else {
                    editor.remove(NXPatchConfigMarketUrl);
                }

                // The four message strings are saved for the given language through the
                // localization manager.
                NXPatcherLocalizationManager.saveLocalizedString(editor, json, NXPatchConfigDownloadProgressMessage, language);
                NXPatcherLocalizationManager.saveLocalizedString(editor, json, NXPatchConfigDownloadCompletedMessage, language);
                NXPatcherLocalizationManager.saveLocalizedString(editor, json, NXPatchConfigDownloadPausedMessage, language);
                NXPatcherLocalizationManager.saveLocalizedString(editor, json, NXPatchConfigDownloadFailedMessage, language);

                // On a JSONException no write is applied, because apply is skipped and the editor
                // is discarded.
                editor.apply();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Reloads from preferences even after a JSON error, which restores the values saved
            // earlier.
            this.loadConfig();
        }

        /**
         * @public
         * @brief          셀룰러 네트워크 허용 설정값을 반환합니다.
         * @details
         */
        public boolean getAllowCellular() {
            return this.allowCellular;
        }

        /**
         * @public
         * @brief 디버그 모드 여부를 반환합니다.
         */
        public boolean isDebugMode() {
            // The system property can turn on debug mode even when the app sets it false.
            return this.debugMode || this.systemDebug;
        }

        /**
         * @public
         * @brief          디버그 모드 설정값을 조작합니다.
         * @details        디버그 모드를 사용할 경우 init 시 toast로 SDK 정보를 확인할수 있습니다.
         * @param value
         */
        public void setDebugMode(boolean value) {
            this.debugMode = value;
        }

        /**
         * @public
         * @brief          패치용 기본 루트 디렉토리 설정값을 반환합니다.
         * @details
         */
        public java.io.File getFileRoot() {
            return this.fileRoot;
        }

        /**
         * @brief          패치용 기본 루트 디렉토리 설정값을 조작합니다.
         * @details
         * @param value
         */
        public void setFileRoot(java.io.File value) {
            this.fileRoot = value;
        }

        /**
         * @public
         * @brief          다운로드 진행 메시지를 반환합니다.
         * @details        설정된 값이 없으면 현지화된 기본 메시지를 반환합니다.
         */
        public String getDownloadProgressMessage() {
            // A null or blank custom message falls back to the localized default, which contains
            // the {p} placeholder.
            if (isNullOrEmpty(this.downloadProgressMessage)) {
                return NXPatcherLocalizationManager.getLocalizedString(getContext(), "download_progress_message", "Download {p} in progress...");
            }

            return downloadProgressMessage;
        }

        /**
         * @public
         * @brief          메시지 설정값을 업데이트합니다.
         * @details
         * @param value
         */
        public void setDownloadProgressMessage(String value) {
            this.downloadProgressMessage = value;
        }

        /**
         * @public
         * @brief          다운로드 완료 메시지를 반환합니다.
         * @details
         */
        public String getDownloadCompletedMessage() {
            if (isNullOrEmpty(this.downloadCompletedMessage)) {
                return NXPatcherLocalizationManager.getLocalizedString(getContext(), "download_completed_message", "Download completed.");
            }

            return downloadCompletedMessage;
        }

        /**
         * @public
         * @brief          메시지 완료값을 업데이트합니다.
         * @details
         * @param value
         */
        public void setDownloadCompletedMessage(String value) {
            this.downloadCompletedMessage = value;
        }

        public String getDownloadPausedMessage() {
            if (isNullOrEmpty(this.downloadPausedMessage)) {
                return NXPatcherLocalizationManager.getLocalizedString(getContext(), "download_paused_message", "Download has been stopped due to network issues.");
            }

            return downloadPausedMessage;
        }

        public void setDownloadPausedMessage(String value) {
            this.downloadPausedMessage = value;
        }

        public String getDownloadFailedMessage() {
            if (isNullOrEmpty(this.downloadFailedMessage)) {
                return NXPatcherLocalizationManager.getLocalizedString(getContext(), "error_download_fail", "Patch download failed.");
            }

            return downloadFailedMessage;
        }

        public void setDownloadFailedMessage(String value) {
            this.downloadFailedMessage = value;
        }

        /**
         * @public
         * @brief          마켓URL반환
         * @details
         */
        public String getMarketUrl() {
            return this.marketUrl;
        }

        /**
         * @public
         * @brief          마켓URL설정
         * @param value
         */
        public void setMarketUrl(String value) {
            this.marketUrl = value;
        }

        /**
         * @public
         * @brief          셀룰러 네트워크 허용 설정값을 조작합니다.
         */
        public void setAllowCellular(boolean value) {
            this.allowCellular = value;
        }

        /**
         * @public
         * @brief          저장 공간 배율 설정값을 조작합니다.
         */
        public void setStorageRate(double value) {
            this.storageRate = value;
        }

        /**
         * Serializes the settings under short report keys; optional fields are left out while null
         * or 0.
         */
        JSONObject toJson() {
            JSONObject json = new JSONObject();

            try {
                json.put("max_download", conDownload);
                json.put("auto_market", autoMoveToMarket);
                if (fileRoot != null) {
                    json.put("file_root", fileRoot.getAbsolutePath());
                }

                if (appId != null) {
                    json.put("app_id", appId);
                }

                if (downloadCompletedMessage != null) {
                    json.put("msg_complete", downloadCompletedMessage);
                }

                if (downloadProgressMessage != null) {
                    json.put("msg_progress", downloadProgressMessage);
                }

                json.put("allow_cell", allowCellular);

                if (language != null) {
                    json.put("config_language", language);
                }

                if (textureFormat != null) {
                    json.put("config_texture_format", textureFormat);
                }

                // The quality level is written only when not 0.
                if (qualityLevel != 0) {
                    json.put("config_quality_level", qualityLevel);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return json;
        }

        /**
         * Creates a Config with defaults and the given app ID.
         */
        public static Config make(String appId) {
            Config instance = new Config();
            instance.setAppId(appId);
            return instance;
        }

        /**
         * Private; the make factories and getConfig create the instances.
         */
        private Config() {
            this.useNewApi = true;
            this.autoMoveToMarket = false;
            this.appId = null;
            this.conDownload = 20;
            this.allowCellular = true;
            this.downloadCompletedMessage = null;
            this.downloadProgressMessage = null;
            this.downloadPausedMessage = null;
            this.downloadFailedMessage = null;
            this.fileRoot = null;
            this.debugMode = false;
            this.language = null;
            this.textureFormat = null;
            this.qualityLevel = 0;
            this.streamingAssetsPath = null;
            this.storageRate = 1.0;
            this.systemDebug = false;
            this.marketUrl = "";
            try {
                // Turns on systemDebug when the system property equals "true", ignoring case; a
                // failed read leaves it false.
                this.systemDebug = "true".equalsIgnoreCase(NXSystemInfo.getSystemProp("debug.com.nexon.pub.bar"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public static Config make(java.io.File fileRoot) {
            Config config = new Config();
            config.setFileRoot(fileRoot);
            return config;
        }

        public static Config make(boolean autoMoveToMarket) {
            Config config = new Config();
            config.autoMoveToMarket = autoMoveToMarket;
            return config;
        }

        public static Config make(java.io.File fileRoot, boolean autoMoveToMarket, String appId) {
            Config config = new Config();
            config.autoMoveToMarket = autoMoveToMarket;
            config.setFileRoot(fileRoot);
            config.setAppId(appId);
            return config;

        }

        /**
         * Copies each preference that is present into this Config. Missing keys keep their current
         * in-memory value, so a value the server removed is not reset to its default.
         */
        public void loadConfig() {
            // Requires a stored, uncollected context.
            SharedPreferences pref = NXSystemInfo.getPreferences((Context) NXPatcher.getContextRef().get(), "nxpub_sdk_config");

            // Every read is preceded by contains, so the default given to each getter is never
            // returned.
            if (pref.contains(NXPatchConfigAutoMoveToMarket)) {
                setAutoMoveToMarket(pref.getBoolean(NXPatchConfigAutoMoveToMarket, false));
            }

            if (pref.contains(NXPatchConfigAllowsCellular)) {
                setAllowCellular(pref.getBoolean(NXPatchConfigAllowsCellular, true));
            }

            // Applied only when the key exists; otherwise the 20 set by the constructor remains.
            if (pref.contains(NXPatchConfigConcurrentDownload)) {
                setConcurrentNumber(pref.getInt(NXPatchConfigConcurrentDownload, 2));
            }

            if (pref.contains(NXPatchConfigStorageRate)) {
                setStorageRate((double) pref.getFloat(NXPatchConfigStorageRate, (float) 1.0));
            }

            // Server config can turn off the new API that the constructor enables.
            if (pref.contains(NXPatchConfigUseNewApi)) {
                setUseNewApi(pref.getBoolean(NXPatchConfigUseNewApi, false));
            }

            if (pref.contains(NXPatchConfigDownloadProgressMessage)) {
                setDownloadProgressMessage(pref.getString(NXPatchConfigDownloadProgressMessage, "Download {p} in progress..."));
            }

            if (pref.contains(NXPatchConfigDownloadCompletedMessage)) {
                setDownloadCompletedMessage(pref.getString(NXPatchConfigDownloadCompletedMessage, "Download completed."));
            }

            if (pref.contains(NXPatchConfigDownloadPausedMessage)) {
                setDownloadPausedMessage(pref.getString(NXPatchConfigDownloadPausedMessage, "Download has been stopped due to network issues."));
            }

            if (pref.contains(NXPatchConfigDownloadFailedMessage)) {
                setDownloadFailedMessage(pref.getString(NXPatchConfigDownloadFailedMessage, "Patch download failed."));
            }

            // A stored empty string also replaces the current URL.
            if (pref.contains(NXPatchConfigMarketUrl)) {
                setMarketUrl(pref.getString(NXPatchConfigMarketUrl, ""));
            }
        }
    }

    /**
     * @type          class
     * @brief           다운로드핸들러, NXPatcher.startDownload(Context,IDownloadHandler)를 통해 다운로드 진행상황 데이터를 제공받을수 있습니다.
     * @details
     */
    @Keep
    public interface IDownloadHandler extends IInternalDownloadHandler {
        /**
         * @public
         * @brief          다운로드 진행 상황을 전달합니다.
         * @details        진행상황 데이터가 함께 포함됩니다.
         * @param responseData
         */
        void onDownloadProgress(DownloadInformation responseData);

        /**
         * @public
         * @brief          다운로드 결과값을 전달합니다.
         * @details        responseMap 에는 key:패치키파일명, value:파일전체경로 데이터가 포함됩니다.
         * @param responseMap
         * @param version
         * @param error
         */
        void onComplete(Map<String, String> responseMap, int version, Error error);

        /**
         * @public
         * @brief          하나의 파일 다운로드가 완료되었을 때 호출됩니다.
         * @details
         * @param filePath
         * @param fileHash
         */
        void onFileDownloaded(String filePath, String fileHash);
    }

    /**
     * @public
     * @deprecated
     * @brief           다운로드 결과 핸들러, NXPatcher.startDownload(Context,IDownloadResultHandler) 를 통해 다운로드 진행상황 데이터를 제공받을 수 있다.
     * @details
     */
    @Deprecated
    @Keep
    public interface IDownloadResultHandler extends IInternalDownloadHandler{
        /**
         * @public
         * @brief          다운로드 실행시 다운로드 진행 상황이 전달됩니다. 진행상황 데이터가 함께 포함됩니다.
         * @details
         * @param responseData
         */
        void onProgress(PatchInformation responseData);

        /**
         * @public
         * @brief          다운로드 결과값을 전달합니다. responseMap 에는 key:패치키파일명, value:파일전체경로 데이터가 포함됩니다.
         * @details
         * @param responseMap
         */
        void onComplete(Map<String, String> responseMap);

        /**
         * @public
         * @brief          다운로드 에러를 전달합니다. 실패한 파일이 있으면 filesInfo 에 그 정보가 포함됩니다.
         * @details
         * @param error
         * @param filesInfo
         */
        void onError(Error error, FilesInfo filesInfo);

        /**
         * @public
         * @brief          다운로드가 중지되었을 때 호출됩니다.
         * @details
         */
        void onStop();

        /**
         * @public
         * @brief          하나의 파일 다운로드가 완료되었을 때 호출됩니다.
         * @details
         * @param filePath
         * @param fileHash
         */
        void onDownloaded(String filePath, String fileHash);
    }

    /**
     * @brief          검증 핸들러, validateResource(Context context,Config config,IValidateResourceHandler handler)의 결과를 전달받습니다.
     * @details        진행 상황 데이터가 포함됩니다.
     */
    @Keep
    public interface IValidateResourceHandler {
        /**
         * @brief          validateResource 의 결과를 전달합니다. 에러 발생시 validateError 아규먼트에 담겨져 전달됩니다.
         * @details
         * @param validateError
         */
        void onValidateResourceResult(Error validateError);

        /**
         * @brief          validateResource 실행 중 검증 진행 상황을 전달합니다.
         * @details
         * @param progress
         * @param max
         */
        void onValidateResourceProgress(int progress, int max);
    }

    /**
     * @brief          리소스 버저닝 상태값 전달 핸들러, checkResource 의 결과를 전달받습니다.
     * @details        진행 상황 데이터가 포함됩니다.
     */
    @Keep
    public interface ICheckResourceHandler {
        /**
         * @brief          리소스 분석 진행 상황을 전달합니다.
         * @details
         * @param progress
         * @param total
         */
        void onCheckResourceProgress(int progress, int total);

        /**
         * @brief      리소스 버저닝 조회 결과를 전달합니다. 에러 발생시 e 아규먼트에 담겨져 전달됩니다.
         * @details
         * @param patchStatus
         * @param downloadInformation
         * @param e
         */
        void onCheckResourceResult(PatchStatus patchStatus, DownloadInformation downloadInformation, Error e);
    }

    /**
     * @brief          패치 버전 상태값 전달 핸들러, checkPatchVersion 의 결과를 전달받습니다.
     * @details
     */
    @Keep
    public interface ICheckPatchVersionHandler {
        /**
         * Receives the stored PatchStatus, which may be Error or Downloading, together with the
         * error if one occurred.
         */
        void onCheckPatchVersionResult(PatchStatus patchStatus, Error error);
    }

    /**
     * @brief          빌드 상태 전달 핸들러, checkBuild 의 결과를 전달받습니다.
     * @details
     */
    @Keep
    public interface ICheckBuildHandler {
        /**
         * Receives the computed BuildStatus, or an Error status with sdkInitFirst when no Version
         * is stored.
         */
        void onCheckBuildResult(BuildStatus buildStatus, Error error);
    }

    /**
     * @deprecated
     * @brief          checkVersion 의 진행 상황과 결과를 전달받는 핸들러입니다.
     * @details
     */
    @Deprecated
    @Keep
public interface ICheckVersionResultHandler {
    /**
     * Receives resource analysis progress from the check thread.
     */
    void onProgress(int current, int max);

    void onResult(PatchInformation patchInfo);

    void onError(Error error);
}

    /**
     * @type          class
     * @brief              init 의 결과를 전달받는 핸들러입니다.
     * @details
     */
    @Keep
    public interface IPatcherInitHandler {
        /**
         * @public
         * @brief      init 의 결과를 true,false 값으로 전달합니다.
         * @details        onInitResult 내부에서 checkBuild 를 수행하면 해당 콜백에서 필요한 기능들을 수행시킬 수 있습니다.
         * @param success
         * @param error
         */
        void onInitResult(boolean success, Error error);
    }

    /**
     * @public
     * @brief              다운로드에 실패한 파일들의 정보를 담습니다.
     * @details           파일 개수와 전체 크기를 담습니다.
     */
    @Keep
    public static class FilesInfo {
        /**
         * Count and size are computed once in the constructor from the list passed in.
         */
        private int _count;
        private List<File> _files;
        private long _size;

        /**
         * Sums the sizes of all files; for example, files of 100 and 250 bytes give a count of 2
         * and a size of 350.
         */
        FilesInfo(List<File> files) {
            _files = files;
            _count = files.size();
            for (NXPatcherFileBase s : _files) {
                _size += s.getSize();
            }
        }

        /**
         * @public
         * @brief          파일 개수를 반환합니다.
         * @details
         */
        public int getCount() {
            return _count;
        }

        /**
         * @public
         * @brief          파일 전체 크기를 반환합니다.
         * @details
         */
        public long getSize() {
            return _size;
        }
    }

    /**
     * Subclass of NXPatcherPatch whose overrides only call super; it is the patch type stored in
     * _patch.
     */
    @Keep
    static class Patch extends NXPatcherPatch {
        /**
         * Builds the patch model from the server's JSON patch object.
         */
        Patch(Context context, JSONObject j) {
            super(context, j);
        }

        /**
         * @brief          다운로드 대상파일을 반환
         * @details
         */
        @Override
        Map<String, File> getDownloadTargetFiles() {
            return super.getDownloadTargetFiles();
        }

        /**
         * @brief          리스트에 포함된 파일들을 반환
         * @details
         */
        @Override
        Map<String, Map<String, File>> getFiles() {
            return super.getFiles();
        }
    }

    /**
     * Saves the download configuration in the background, then starts and binds the download
     * service on the main thread. Errors go to the registered handler.
     */
    private static class StartDownloadAsyncTask extends AsyncTask<Void, Void, Error> {
        @Override
        protected Error doInBackground(Void... params) {
            // The configuration cannot be saved without a stored context.
            if (getContextRef() == null || getContextRef().get() == null) {
                return Error.wrongFormat("Invalid Context");
            }

            Context context = (Context) getContextRef().get();

            // Files are listed in the sorted order, so the service receives the order set by
            // setFileList or by analysis.
            List<File> files = new ArrayList<>();
            for (String key : getPatch2().getSortedDownloadFiles()) {
                files.add(getPatch2().getDownloadTargetFiles().get(key));
            }

            // The three saves run in order and stop at the first failure; any failure aborts the
            // start.
            if (!NXSystemInfo.setPatchDownloadingVersions(context, getPatch2().getPatchVersion(), getDownloadingGroupList())
                || !NXFileManager.savePatch(context.getApplicationContext(), getVersion().getPatch(), true)
                || !NXFileManager.saveDownloadFilesInfo(context, files)) {
                NXLog.e("Can't save download config file");
                // A failed save is reported as a storage access error.
                return Error.noSuchFileOrDirectory();
            }

            NXLog.i("Download Files Saved (" + files.size() + ")");
            return null;
        }

        @Override
        protected void onPostExecute(Error error) {
            super.onPostExecute(error);

            // The context is checked again on the main thread, because it may have been collected
            // while the background work ran.
            if (getContextRef() == null || getContextRef().get() == null || error != null) {
                if (error != null) {
                    dispatchDownloadError(error, getPatcherDownloadHandler());
                } else {
                    dispatchDownloadError(Error.wrongFormat("Invalid Context"), getPatcherDownloadHandler());
                }
                return;
            }

            Context context = (Context) getContextRef().get();

            // Sizes and the handler's class name are saved before the service starts.
            Map<String, Object> info = new HashMap<>();
            info.put("com.callalin.pub.bar.patch.size_total", getDownloadInformation().getTotalByte());
            info.put("com.callalin.pub.bar.patch.size.prev", getDownloadInformation().getDownloadedByte());
            info.put("com.callalin.pub.bar.patch.count.prev", getPatch2().getDownloadedFileCount());
            // A registered handler is required here, because its class is read.
            info.put("com.callalin.pub.bar.patch.handler.class.name", getPatcherDownloadHandler().getClass().getName());
            NXFileManager.savePrevPatchInformation(context, info);

            // A stop requested while no service ran must not stop this new download.
            _stopOnConnect = false;

            // The service reads its work from the files saved in the background step.
            Intent intent = new Intent(context, NXPatcherDownloadService.class);
            try {
                // From Android O on, a background start has to go through startForegroundService.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    context.startForegroundService(intent);
                } else {
                    context.startService(intent);
                }

                // Flag 0 binds without creating the service, so the bind connects to the instance
                // started above.
                context.bindService(intent, obtainDownloaderConnection(), 0);
                // The next startDownload will analyze again from the saved group list.
                setOldAnalyzing(true);
            } catch (Exception e) {
                // A start or bind failure is reported as CodeDownloadsFail with the exception's
                // message.
                dispatchDownloadError(new Error(Error.CodeDownloadsFail, e.getLocalizedMessage()), getPatcherDownloadHandler());
            }
        }
    }

    /**
     * With a live binder, the stop goes straight to it. Otherwise it binds to the running service,
     * and the connection stops it instead of starting it (a bind never reaches onStartCommand,
     * where the DOWNLOAD_STOP action is read).
     */
    private static class StopDownloadAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // A live binder receives the stop directly.
            if (getBinder() != null) {
                getBinder().stop();
            } else if (getContextRef() != null && getContextRef().get() != null) {
                Context context = (Context) getContextRef().get();
                // The stop action is placed on the intent that is bound.
                Intent intent = new Intent(context, NXPatcherDownloadService.class);
                intent.setAction("com.callalin.pub.bar.action.DOWNLOAD_STOP");
                _stopOnConnect = true;

                // The application context is used for the bind, so it survives the Activity that
                // asked for the stop.
                context.getApplicationContext().bindService(intent, obtainDownloaderConnection(), 0);
            }

            return null;
        }
    }

    /**
     * Runs once every file has succeeded. The background step commits the download to disk, and
     * the main thread then reports the result and releases the service.
     */
    private static class OnCompleteAsyncTask extends AsyncTask<Void, Void, Map<String, String>> {
        @Override
        protected Map<String, String> doInBackground(Void... params) {
            // Without a context nothing is committed, and the handler receives a null map.
            if (getContextRef() == null || getContextRef().get() == null) {
                return null;
            }

            Context context = (Context) getContextRef().get();
            // Holds the live set, which onPostExecute clears after this step has used it.
            Set<String> groupList = getDownloadingGroupList();

            // Saved download state is deleted first, so nothing resumes an already completed
            // download.
            NXFileManager.deleteDownloadingGroupName(context);
            NXFileManager.deleteDownloadFilesInfo(context);

            // Reloads the patch from disk when memory was cleared, for example by a version
            // request during the download.
            if (getPatch2() == null) {
                setPatch((Patch) NXFileManager.loadPatch(context, true));
            }

            // The files listed in the patch for each group decide what counts as downloaded.
            Map<String, Map<String, File>> resourceInfo = getPatch2().getFiles();
            NXLog.i(String.format("Download Complete , Downloaded Group is %s", groupList));

            Map<String, File> downloadedFiles = new HashMap<>();
            for (String groupEle : groupList) {
                // Groups that the patch no longer lists are skipped.
                if (resourceInfo.get(groupEle) == null) {
                    continue;
                }

                downloadedFiles.putAll(resourceInfo.get(groupEle));
            }

            // Both maps are keyed by the patch file path.
            Map<String, String> patchFileMap = new HashMap<>(downloadedFiles.size());
            Map<String, String> fileHashMap = new HashMap<>(downloadedFiles.size());

            // For each file, the hash is kept for storage, the absolute resource path for the
            // handler, and any matching file under the streaming assets path is deleted.
            for (String filePath : downloadedFiles.keySet()) {
                File file = downloadedFiles.get(filePath);
                fileHashMap.put(filePath, file.getHash());
                patchFileMap.put(filePath, NXFileManager.getResourceFilePath(context, filePath).getAbsolutePath());
                NXFileManager.deleteFileAlreadyInStreamingAssetsPath(context, file);
            }

            // Order matters: hashes first, then pruning, then moving the temporary patch and the
            // downloads, then the UUID check.
            NXFileManager.savePatchFilesHash(context, fileHashMap);
            removeFilesNotInPatch(context);
            NXFileManager.moveTempPatchToStable(context);
            NXFileManager.moveTempDownloadToResourceByGroupList(context, groupList);
            NXFileManager.checkResourceUUID(context);

            // Returns paths, not hashes; this map reaches handlers as downloadedFileHashMap.
            return patchFileMap;
        }

        @Override
        protected void onPostExecute(Map<String, String> downloadedFileHashMap) {
            super.onPostExecute(downloadedFileHashMap);

            // The completion is tracked before the result is delivered.
            sendTrackingEvent("kNXPAdsEventDownloadComplete");
            // Clearing the set means PatchStatus no longer reports Downloading for these groups.
            getDownloadingGroupList().clear();

            // A handler whose context has been collected is dropped instead of being called.
            if (getDownloadContextRef() == null || getDownloadContextRef().get() == null) {
                setDownloadContextRef(null);
                setPatcherDownloadHandler(null);
            }

            // Deprecated handlers receive only the map; current handlers also receive the patch
            // version.
            if (getPatcherDownloadHandler() != null) {
                dispatchDownloadResult(downloadedFileHashMap, getPatcherDownloadHandler());
            }

            // The handler is unregistered and the binder cleared, so a later stop binds again.
            if (getBinder() != null) {
                getBinder().unregisterProgressHandler();
            }
            setBinder(null);

            // Unbinding needs a stored context and the same connection used for bindService.
            if (getContextRef() == null || getContextRef().get() == null) {
                return;
            }

            ((Context) getContextRef().get()).unbindService(obtainDownloaderConnection());
        }
    }

    /**
     * Thin subclass of NXPatcherVersion with constructors for the direct path and the static
     * fallback path.
     */
    private static class Version extends NXPatcherVersion {
        Version(Context context, NXResponse response) {
            super(context, response);
        }

        /**
         * Fallback constructor that combines the static version response with the group response.
         */
        Version(Context context, JSONObject staticReqResult, JSONObject groupResponse) {
            super(context, staticReqResult, groupResponse);
        }
    }

    /**
     * Marker interface with no methods that joins both handler kinds under one type; every
     * dispatch path branches on instanceof.
     */
    interface IInternalDownloadHandler {
    }

    /**
     * Thin subclass of NXPatcherFile that builds a file entry from its path and JSON info.
     */
    static class File extends NXPatcherFile {
        File(String path, JSONObject fileInfo) {
            super(path, fileInfo);
        }
    }

    /**
     * @brief          패치 클라이언트의 다운로드 사이즈 클래스입니다. 다운로드 정보를 모아놓은 클래스입니다.
     * @details
     */
    @Keep
    public static class DownloadInformation {
        /**
         * Baseline from earlier runs; the current download's values are the totals minus this
         * baseline.
         */
        private long _prevDownloadedByte;
        private int _prevDownloadedFileCount;
        /**
         * The server patch version this download leads to; 0 until it is set.
         */
        private int targetPatchVersion = 0;
        /**
         * Holds only this run's share; its values are recalculated whenever a total is set.
         */
        private NXPatcherDownloadSize currentDownloadSize = new NXPatcherDownloadSize();
        private NXPatcherDownloadSize totalDownloadSize = new NXPatcherDownloadSize();
        /**
         * Maps each requested group to its local patch version; adding a group twice keeps the
         * last version.
         */
        private Map<String, Integer> downloadGroup = new HashMap<>();

        /**
         * @public
         * @brief 다운로드 대상 패치 버전을 조회합니다.
         */
        public int getTargetPatchVersion() {
            return targetPatchVersion;
        }

        /**
         * @public
         * @brief      요청한 그룹별 현재 패치 버전을 조회합니다.
         * @details        key:그룹명, value:패치버전 데이터를 전달합니다.
         */
        public Map<String, Integer> getDownloadGroup() {
            return downloadGroup;
        }

        /**
         * @public
         * @brief 이전에 다운로드된 양을 제외한 이번 다운로드의 사이즈 정보를 전달합니다.
         */
        public NXPatcherDownloadSize getCurrentDownloadSize() {
            return currentDownloadSize;
        }

        /**
         * @public
         * @brief          다운로드 받은 총 사이즈 값을 반환합니다.
         * @details
         */
        public long getDownloadedByte() {
            return totalDownloadSize.getDownloadedByte();
        }

        /**
         * @public
         * @brief          전체 다운로드 받은 파일 개수의 값을 반환합니다.
         * @details
         */
        public int getDownloadedFileCount() {
            return totalDownloadSize.getDownloadedFileCount();
        }

        long getPrevDownloadedByte() {
            return _prevDownloadedByte;
        }

        int getPrevDownloadedFileCount() {
            return _prevDownloadedFileCount;
        }

        /**
         * @public
         * @brief          전체 다운로드 받아야할 총 사이즈 값을 반환합니다.
         * @details
         */
        public long getTotalByte() {
            return totalDownloadSize.getTotalByte();
        }

        /**
         * @public
         * @brief      전체 다운로드의 사이즈 정보를 전달합니다.
         * @details        다운로드된 파일의 사이즈와 개수, 다운로드할 파일의 총 사이즈와 총 개수를 담습니다.
         */
        public com.callalin.pub.bar.NXPatcherDownloadSize getTotalDownloadSize() {
            return totalDownloadSize;
        }

        /**
         * @public
         * @brief          다운로드 받아야할 전체 파일 개수의 값을 반환합니다.
         * @details
         */
        public int getTotalFileCount() {
            return totalDownloadSize.getTotalFileCount();
        }

        /**
         * Sets the total downloaded bytes and this run's share; for example, prev 300 and value
         * 500 give a current share of 200. Changing the baseline afterwards does not update the
         * current share.
         */
        void setDownloadedByte(long value) {
            totalDownloadSize.setDownloadedByte(value);
            currentDownloadSize.setDownloadedByte(value - _prevDownloadedByte);
        }

        /**
         * For example, prev 4 files and value 10 give 6 files in this run.
         */
        void setDownloadedFileCount(int value) {
            totalDownloadSize.setDownloadedFileCount(value);
            currentDownloadSize.setDownloadedFileCount(value - _prevDownloadedFileCount);
        }

        void setTargetPatchVersion(int value) {
            targetPatchVersion = value;
        }

        /**
         * Adding an existing group replaces its version.
         */
        void addDownloadGroupInfo(String group, int version) {
            downloadGroup.put(group, version);
        }

        void setPrevDownloadedByte(long value) {
            _prevDownloadedByte = value;
        }

        void setPrevDownloadedFileCount(int value) {
            _prevDownloadedFileCount = value;
        }

        /**
         * For example, prev 300 and a total of 1000 give a current total of 700, so the baseline
         * must be set first.
         */
        void setTotalByte(long value) {
            totalDownloadSize.setTotalByte(value);
            currentDownloadSize.setTotalByte(value - _prevDownloadedByte);
        }

        /**
         * Same subtraction for file counts; for example, prev 4 and a total of 20 give 16.
         */
        void setTotalFileCount(int value) {
            totalDownloadSize.setTotalFileCount(value);
            currentDownloadSize.setTotalFileCount(value - _prevDownloadedFileCount);
        }
    }
}

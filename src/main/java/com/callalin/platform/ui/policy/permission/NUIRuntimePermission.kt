/*
 * Runs runtime permission requests for an Activity. It refreshes each requested permission's
 * current status and localized group text, and answers at once when everything is already granted.
 * Otherwise it stores the caller's callback and permission data under the request code, then asks
 * the system, in some paths only after a confirmation dialog. The host Activity must forward its
 * onRequestPermissionsResult and onActivityResult calls here; both act only when the code equals
 * the most recent stored request code, take and remove the stored entries, merge the outcome and
 * pass the full requested list to the callback. All state lives in this singleton, so a newer
 * request replaces the tracked code of an older pending one, and request and result events are
 * sent to NX logging.
 */
package com.callalin.platform.ui.policy.permission

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.os.Build
import android.util.SparseArray
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.annotation.IntRange
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.util.NXDateUtil
import com.callalin.core.util.NXJsonUtil
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Policy
import com.callalin.core_ktx.core.utils.NXPGooglePlayGamesUtil
import com.callalin.platform.stat.NXPNXLog
import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUIClickListener
import com.callalin.platform.ui.util.NUILocaleManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object NUIRuntimePermission {

	/**
	 * Values returned by getPermissionGroupCode to pick the localized group name and description
	 * strings; permissions outside these groups map to -1 and get empty text.
	 */
	private const val GROUP_CALENDAR = 0
	private const val GROUP_CAMERA = 1
	private const val GROUP_CONTACTS = 2
	private const val GROUP_LOCATION = 3
	private const val GROUP_MICROPHONE = 4
	private const val GROUP_PHONE = 5
	private const val GROUP_SENSORS = 6
	private const val GROUP_SMS = 7
	private const val GROUP_STORAGE = 8
	private const val GROUP_NOTIFICATIONS = 9
	private const val GROUP_ACTIVITY_RECOGNITION = 10

	/**
	 * Code of the latest request that was not already fully granted; both result handlers ignore
	 * any other code, so only one outstanding request is answered at a time.
	 */
	private var permissionRequestCode = 0
	/**
	 * Stripped from the request by excludeUnsupportedPermission when isHpePlatform reports true;
	 * the two entries written as literal strings are removed the same way as the Manifest
	 * constants.
	 */
	private val NOT_SUPPORTED_GPG_PERMISSION_LIST = arrayOf(
		Manifest.permission.FOREGROUND_SERVICE,
		Manifest.permission.INSTALL_PACKAGES,
		Manifest.permission.READ_PHONE_STATE,
		"android.permission.USE_CREDENTIALS",
		Manifest.permission.CAMERA,
		Manifest.permission.ACCESS_FINE_LOCATION,
		Manifest.permission.ACCESS_COARSE_LOCATION,
		Manifest.permission.WRITE_SETTINGS,
		Manifest.permission.REQUEST_INSTALL_PACKAGES,
		Manifest.permission.SYSTEM_ALERT_WINDOW,
		Manifest.permission.READ_CONTACTS,
		"com.google.android.gms.permission.ACTIVITY_RECOGNITION",
		Manifest.permission.READ_EXTERNAL_STORAGE,
		Manifest.permission.WRITE_EXTERNAL_STORAGE,
		Manifest.permission.GET_ACCOUNTS,
		Manifest.permission.RECORD_AUDIO,
		Manifest.permission.CALL_PHONE,
		Manifest.permission.CALL_PRIVILEGED,
		Manifest.permission.READ_CALL_LOG,
		Manifest.permission.WRITE_CALL_LOG,
		Manifest.permission.MODIFY_PHONE_STATE,
		Manifest.permission.PROCESS_OUTGOING_CALLS,
		Manifest.permission.READ_SMS,
		Manifest.permission.RECEIVE_SMS,
		Manifest.permission.RECEIVE_MMS,
		Manifest.permission.RECEIVE_WAP_PUSH,
		Manifest.permission.SEND_SMS,
		Manifest.permission.WRITE_APN_SETTINGS
	)

	/**
	 * Keyed by request code. Only non-null callbacks are stored, so a later request with a null
	 * callback clears any earlier callback for the same code.
	 */
	private val permissionResultCallbackArray: SparseArray<(Int, Array<String>, IntArray) -> Unit> =
		SparseArray()
	/**
	 * Permission data of each pending request keyed by request code, stored in
	 * preparePermissionsDataAndRequest and removed by the result handlers, which write the outcome
	 * back into it.
	 */
	private val permissionsData: HashMap<Int, NUIRequestPermissionInfo> = HashMap()
	/**
	 * Request codes whose confirmation dialog was agreed to and that went on to the system prompt.
	 */
	private val internalRequestCodes = ArrayList<Int>()

	@SuppressLint("MissingPermission")
	fun requestPermissions(
		activity: Activity,
		permissionInfo: NUIRequestPermissionInfo,
		requestCode: Int,
		permissionResultCallback: ((requestCode: Int, permissions: Array<String>, grantResults: IntArray) -> Unit)?
	) {
		// The block runs only when isHpePlatform reports false, and never when every permission is
		// already granted, since the callback fires earlier in that case. It asks the system
		// without any rationale check or dialog.
		preparePermissionsDataAndRequest(
			activity = activity,
			permissionInfo = permissionInfo,
			requestCode = requestCode,
			permissionResultCallback = permissionResultCallback,
			actionPerformed = {
				val permissionList = toArrayRequestPermissions(permissionInfo)
				if (permissionList.isNotEmpty()) {
					requestPermissions(
						activity = activity,
						permissions = permissionList,
						resultCallBackCode = requestCode
					)
				} else {
					// With nothing to request, the callback gets empty arrays rather than the
					// stored data.
					permissionResultCallback?.invoke(
						requestCode,
						emptyArray<String>(),
						IntArray(0)
					)
				}
			}
		)
	}

	/**
	 * Shows the confirmation dialog before the system prompt, but only when
	 * shouldShowRequestPermissionRationale finds a missing permission that is asked for the first
	 * time or that the system wants explained; otherwise the callback receives the current
	 * statuses and no prompt appears.
	 */
	@SuppressLint("MissingPermission")
	fun requestPermissionsInternal(
		activity: Activity,
		permissionInfo: NUIRequestPermissionInfo,
		requestCode: Int,
		permissionResultCallback: ((requestCode: Int, permissions: Array<String>, grantResults: IntArray) -> Unit)?
	) {
		preparePermissionsDataAndRequest(
			activity = activity,
			permissionInfo = permissionInfo,
			requestCode = requestCode,
			permissionResultCallback = permissionResultCallback,
			actionPerformed = {
				val permissionList = toArrayRequestPermissions(permissionInfo)
				if (shouldShowRequestPermissionRationale(activity, permissionList)) {
					showPermissionConfirmDialogInternal(activity, permissionInfo) { result ->
						if (result.errorCode != NXToyErrorCode.SUCCESS.value) {
							// Disagree or cancel: the callback gets the statuses read in
							// settingPermissionsData and the system is never asked.
							permissionResultCallback?.invoke(
								requestCode,
								permissionList,
								toArrayRequestPermissionResults(permissionInfo)
							)
						} else {
							internalRequestCodes.add(requestCode)
							requestPermissions(
								activity = activity,
								permissions = permissionList,
								resultCallBackCode = requestCode
							)
						}
					}
				} else {
					permissionResultCallback?.invoke(
						requestCode,
						permissionList,
						toArrayRequestPermissionResults(permissionInfo)
					)
				}
			}
		)
	}

	fun checkGrantedPermission(applicationContext: Context, permission: String): Boolean {
		if (ContextCompat.checkSelfPermission(applicationContext, permission) == PackageManager.PERMISSION_GRANTED) {
			return true
		}
		return false
	}

	/**
	 * A null array counts as not granted, while an empty array counts as all granted because the
	 * loop finds nothing to reject.
	 */
	fun isGrantsAllPermission(grantResults: IntArray?): Boolean {
		grantResults?.let {
			for (result in it) {
				if (result != PackageManager.PERMISSION_GRANTED) {
					return false
				}
			}
			return true
		}
		return false
	}

	/**
	 * Reads the package's declared permissions again on every call and scans them linearly; an
	 * empty or unreadable list gives false.
	 */
	fun isPermissionFromManifest(activity: Activity, permission: String): Boolean {
		val permissionListFromManifest = getPermissionListFromManifest(activity)

		if (permissionListFromManifest != null && permissionListFromManifest.isEmpty()) {
			return false
		}

		for ((_, value) in permissionListFromManifest.withIndex()) {
			if (value == permission) {
				return true
			}
		}

		return false
	}

	/**
	 * Asks the system only when shouldShowRequestPermissionRationale is true, meaning a missing
	 * permission is asked for the first time or flagged for a rationale; otherwise the callback
	 * receives the current statuses and no prompt appears. When isHpePlatform reports true, this
	 * check is skipped and the request goes straight to the system.
	 */
	@SuppressLint("MissingPermission")
	fun requestPermissionsWithoutExplanation(
		activity: Activity,
		permissions: Array<String>,
		@IntRange(from = 0) requestCode: Int,
		permissionResultCallback: ((requestCode: Int, permissions: Array<String>, grantResults: IntArray) -> Unit)?
	) {
		// The array is wrapped into fresh permission data, so group text and descriptions come
		// only from the lookups in settingPermissionsData.
		val permissionInfo = NUIRequestPermissionInfo()
		permissions.forEach {
			permissionInfo.addPermission(it)
		}

		preparePermissionsDataAndRequest(
			activity = activity,
			permissionInfo = permissionInfo,
			requestCode = requestCode,
			permissionResultCallback = permissionResultCallback,
			actionPerformed = {
				val permissionList = toArrayRequestPermissions(permissionInfo)
				if (permissionList.isNotEmpty()) {
					if (shouldShowRequestPermissionRationale(activity, permissionList)) {
						requestPermissions(
							activity = activity,
							permissions = permissionList,
							resultCallBackCode = requestCode
						)
					} else {
						permissionResultCallback?.invoke(
							requestCode,
							permissionList,
							toArrayRequestPermissionResults(permissionInfo)
						)
					}
				} else {
					permissionResultCallback?.invoke(
						requestCode,
						emptyArray<String>(),
						IntArray(0)
					)
				}
			}
		)
	}

	/**
	 * Re-reads each stored permission's status with checkSelfPermission, since no result data is
	 * passed in, so the callback sees the state at the moment of this call. If no permission data
	 * is stored for the code, the callback is dropped without being called.
	 */
	fun onActivityResult(
		activity: Activity,
		@IntRange(from = 0) requestCode: Int
	) {
		if (requestCode == permissionRequestCode) {
			val resultCallback = permissionResultCallbackArray[requestCode]
			val permissionInfo = permissionsData[requestCode]
			// Entries are removed before the callback runs, so a second result with the same code
			// finds nothing and calls nothing.
			permissionResultCallbackArray.remove(requestCode)
			permissionsData.remove(requestCode)
			if (permissionInfo != null) {
				permissionInfo.requestPermissionsHashMap.values.forEach {
					it.grantResult = ContextCompat.checkSelfPermission(
						activity.applicationContext,
						it.name
					)
				}
				resultCallback?.invoke(
					requestCode,
					toArrayRequestPermissions(permissionInfo),
					toArrayRequestPermissionResults(permissionInfo)
				)
			}
		}
	}

	/**
	 * Merges the system's answer into the stored data, so the callback gets every permission the
	 * caller asked for, in insertion order, including ones filtered out before the system call.
	 * Example: on API 33+ a request for READ_EXTERNAL_STORAGE and CAMERA reaches the system as
	 * CAMERA only; the callback still gets both names, READ_EXTERNAL_STORAGE with the status read
	 * in settingPermissionsData.
	 */
	fun onRequestPermissionsResult(
		activity: Activity,
		requestCode: Int,
		permissions: Array<String>,
		grantResults: IntArray
	) {
		if (requestCode == permissionRequestCode) {
			val resultCallback = permissionResultCallbackArray[requestCode]
			val permissionInfo = permissionsData[requestCode]
			permissionResultCallbackArray.remove(requestCode)
			permissionsData.remove(requestCode)
			// Without stored data the system's own arrays are forwarded unchanged.
			if (permissionInfo == null) {
				ToyLog.e(Policy.REQUEST_PERMISSION, "$requestCode Permission permissionInfo Empty")
				resultCallback?.invoke(requestCode, permissions, grantResults)
				return
			}

			val requestPermissionList: LinkedHashMap<String, NUIPermission> = permissionInfo.requestPermissionsHashMap

			if (grantResults.isNotEmpty()) {
				// Results are matched to stored entries by permission name; names the system
				// returns that are not in the stored map are ignored.
				for (idx in grantResults.indices) {
					val permission = permissions[idx]
					val result = grantResults[idx]
					requestPermissionList[permission]?.apply {
						grantResult = result
					}
				}
			}

			// The log holds the system's arrays, so filtered-out permissions do not appear in it.
			sendPermissionResultNXLog(permissions, grantResults)

			resultCallback?.invoke(
				requestCode,
				toArrayRequestPermissions(permissionInfo),
				toArrayRequestPermissionResults(permissionInfo)
			)
		}
	}

	/**
	 * Shows the confirmation dialog for the given permissions without requesting them and without
	 * storing any callback or request code; the listener gets the agree or deny result.
	 */
	fun showPermissionConfirmDialog(
		activity: Activity,
		permissions: Array<String>,
		listener: (NXToyResult) -> Unit
	) {

		val permissionInfo = NUIRequestPermissionInfo()
		for (permission in permissions) {
			permissionInfo.addPermission(permission)
		}

		val permissionList = permissionInfo.requestPermissionsHashMap.values
		// Group names and descriptions are filled first, since the dialog builds its lines from
		// them.
		settingPermissionsData(activity, permissionList)
		showPermissionConfirmDialogInternal(activity, permissionInfo, listener)
	}

	/**
	 * Sends the filtered list to the system and records the original, unfiltered array as
	 * requested in the common preferences. If filtering leaves nothing, the stored callback is
	 * called right away with the stored names and statuses, or with empty arrays when no data is
	 * stored.
	 */
	@SuppressLint("MissingPermission")
	private fun requestPermissions(
		activity: Activity,
		permissions: Array<out String?>,
		resultCallBackCode: Int
	) {
		val tempPermissions = excludeUnsupportedPermission(activity, permissions)
		if (tempPermissions.isNotEmpty()) {
			ActivityCompat.requestPermissions(activity, tempPermissions, resultCallBackCode)
			NXToyCommonPreferenceController.getInstance()
				.saveRequestedPermissions(permissions)
		} else {
			val resultCallback = permissionResultCallbackArray[resultCallBackCode]
			val permissionInfo = permissionsData[resultCallBackCode]
			resultCallback?.invoke(
				resultCallBackCode,
				permissionInfo?.let { toArrayRequestPermissions(it) } ?: emptyArray(),
				permissionInfo?.let { toArrayRequestPermissionResults(it) } ?: IntArray(0)
			)
		}
	}

	/**
	 * Returns true at the first permission that is not granted and is either asked for the first
	 * time according to the common preferences or flagged by the system for a rationale. Null
	 * entries are skipped, and an all-granted or empty array gives false. Example: CAMERA granted
	 * and RECORD_AUDIO denied, asked before, with no system rationale, gives false.
	 */
	fun shouldShowRequestPermissionRationale(
		activity: Activity,
		permissions: Array<out String?>
	): Boolean {
		val preference = NXToyCommonPreferenceController.getInstance()

		for (permission in permissions) {
			permission?.let {
				if (ContextCompat.checkSelfPermission(
						activity.applicationContext,
						it
					) != PackageManager.PERMISSION_GRANTED
				) {
					if (preference.isFirstTimeAskingPermission(permission) ||
						ActivityCompat.shouldShowRequestPermissionRationale(
							activity,
							permission
						)
					) {
						return true
					}
				}
			}
		}

		return false
	}

	/**
	 * Maps each permission to GRANTED if the manifest declares it and DENIED otherwise, keeping
	 * the input order; a null entry is checked as an empty string, and the manifest is read again
	 * for each entry.
	 */
	private fun getGrantResultsFromManifest(
		activity: Activity,
		permissions: Array<out String?>
	): IntArray {
		val size = permissions.size
		val grantResults = IntArray(size)

		for (i in 0 until size) {
			if (isPermissionFromManifest(activity, permissions[i].orEmpty())) {
				grantResults[i] = PackageManager.PERMISSION_GRANTED
			} else {
				grantResults[i] = PackageManager.PERMISSION_DENIED
			}
		}

		return grantResults
	}

	/**
	 * Collects the package's requestedPermissions; a null array or a NameNotFoundException leaves
	 * the list empty, so callers never get null.
	 */
	private fun getPermissionListFromManifest(activity: Activity): ArrayList<String> {
		val permissionList: ArrayList<String> = arrayListOf()

		try {
			val packageInfo = activity.packageManager.getPackageInfo(
				activity.packageName,
				PackageManager.GET_PERMISSIONS or PackageManager.GET_PROVIDERS
			)
			val requestedPermissions = packageInfo.requestedPermissions

			requestedPermissions?.forEach { permission ->
				ToyLog.d(Policy.REQUEST_PERMISSION, "PERM : $permission")
				permissionList.add(permission)
			}

		} catch (e: PackageManager.NameNotFoundException) {
			ToyLog.d(
				Policy.REQUEST_PERMISSION, "failed getPermissionListFromManifest. exception:"
					+ e.message
			)
			e.printStackTrace()
		}

		return permissionList
	}

	/**
	 * [NOT_SUPPORTED_GPG_PERMISSION_LIST]에 명시된 권한은 GPG플렛폼에서 Google Play Console로 직접 등록하지 않은 권한은 해당 리스트에서 사용하지 않도록 한다.
	 * #1 GPG플랫폼인 경우,
	 * #2 안드로이드 33버전 이상인 경우,
	 * 위 2가지에 해당될 경우, 안드로이드 SDK에서 지원하는 권한만 리스트에서 남도록 처리
	 * @param activity Activity
	 * @param permissions Array<out String?>
	 * @return Array<out String?>
	 */
	private fun excludeUnsupportedPermission(
		activity: Activity,
		permissions: Array<out String?>
	): Array<out String?> {

		// MutableList.remove drops only the first equal entry, so a permission listed twice keeps
		// one copy after its removal.
		val filteredPermissions = permissions.toMutableList()
		// On API 33 (TIRAMISU) and above, both storage permissions and PROCESS_OUTGOING_CALLS are
		// removed before the system call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			filteredPermissions.remove(Manifest.permission.WRITE_EXTERNAL_STORAGE)
			filteredPermissions.remove(Manifest.permission.READ_EXTERNAL_STORAGE)
			filteredPermissions.remove(Manifest.permission.PROCESS_OUTGOING_CALLS)
		}

		if (NXPGooglePlayGamesUtil.isHpePlatform(activity.applicationContext)) {
			for (permission in NOT_SUPPORTED_GPG_PERMISSION_LIST) {
				filteredPermissions.remove(permission)
			}
		}

		if (filteredPermissions.isNotEmpty()) {
			return filteredPermissions.toTypedArray()
		}
		return arrayOf()
	}

	/**
	 * Maps a permission to one of the GROUP_ constants; anything else, such as
	 * ACCESS_BACKGROUND_LOCATION, returns -1.
	 */
	private fun getPermissionGroupCode(permission: String): Int {
		return when (permission) {
			Manifest.permission.READ_CALENDAR -> GROUP_CALENDAR
			Manifest.permission.WRITE_CALENDAR -> GROUP_CALENDAR
			Manifest.permission.CAMERA -> GROUP_CAMERA
			Manifest.permission.READ_CONTACTS -> GROUP_CONTACTS
			Manifest.permission.WRITE_CONTACTS -> GROUP_CONTACTS
			Manifest.permission.GET_ACCOUNTS -> GROUP_CONTACTS
			Manifest.permission.ACCESS_FINE_LOCATION -> GROUP_LOCATION
			Manifest.permission.ACCESS_COARSE_LOCATION -> GROUP_LOCATION
			Manifest.permission.RECORD_AUDIO -> GROUP_MICROPHONE
			Manifest.permission.READ_PHONE_STATE -> GROUP_PHONE
			Manifest.permission.READ_PHONE_NUMBERS -> GROUP_PHONE
			Manifest.permission.CALL_PHONE -> GROUP_PHONE
			Manifest.permission.ADD_VOICEMAIL -> GROUP_PHONE
			Manifest.permission.USE_SIP -> GROUP_PHONE
			Manifest.permission.PROCESS_OUTGOING_CALLS -> GROUP_PHONE
			Manifest.permission.READ_CALL_LOG -> GROUP_PHONE
			Manifest.permission.WRITE_CALL_LOG -> GROUP_PHONE
			Manifest.permission.BODY_SENSORS -> GROUP_SENSORS
			Manifest.permission.SEND_SMS -> GROUP_SMS
			Manifest.permission.RECEIVE_SMS -> GROUP_SMS
			Manifest.permission.READ_SMS -> GROUP_SMS
			Manifest.permission.RECEIVE_MMS -> GROUP_SMS
			Manifest.permission.RECEIVE_WAP_PUSH -> GROUP_SMS
			Manifest.permission.READ_EXTERNAL_STORAGE -> GROUP_STORAGE
			Manifest.permission.WRITE_EXTERNAL_STORAGE -> GROUP_STORAGE
			Manifest.permission.POST_NOTIFICATIONS -> GROUP_NOTIFICATIONS
			Manifest.permission.ACTIVITY_RECOGNITION -> GROUP_ACTIVITY_RECOGNITION

			else -> -1
		}
	}


	/**
	 * 퍼미션 그룹 이름 LocalizedContext를 통해 가져옴
	 */
	private fun getRequestPermissionsGroupName(
		context: Context,
		permission: String
	): String {
		val localizedContext = NUILocaleManager.localizedContext(context)

		// An unmapped permission gets an empty name here, so its dialog line begins with ': '.
		return when (getPermissionGroupCode(permission)) {
			GROUP_CALENDAR -> localizedContext.getString(R.string.npres_runtime_permission_group_calendar)
			GROUP_CAMERA -> localizedContext.getString(R.string.npres_runtime_permission_group_camera)
			GROUP_CONTACTS -> localizedContext.getString(R.string.npres_runtime_permission_group_contacts)
			GROUP_LOCATION -> localizedContext.getString(R.string.npres_runtime_permission_group_location)
			GROUP_MICROPHONE -> localizedContext.getString(R.string.npres_runtime_permission_group_microphone)
			GROUP_PHONE -> localizedContext.getString(R.string.npres_runtime_permission_group_phone)
			GROUP_SENSORS -> localizedContext.getString(R.string.npres_runtime_permission_group_sensors)
			GROUP_SMS -> localizedContext.getString(R.string.npres_runtime_permission_group_sms)
			GROUP_STORAGE -> localizedContext.getString(R.string.npres_runtime_permission_group_storage)
			GROUP_NOTIFICATIONS -> localizedContext.getString(R.string.npres_runtime_permission_group_notifications)
			GROUP_ACTIVITY_RECOGNITION -> localizedContext.getString(R.string.npres_runtime_permission_group_activity_recognition)

			else -> ""
		}
	}

	/**
	 * Same lookup as the group name, except that the storage group splits by permission:
	 * READ_EXTERNAL_STORAGE gets the read text and WRITE_EXTERNAL_STORAGE the write text.
	 */
	private fun getRequestPermissionsGroupDescription(
		context: Context,
		permission: String
	): String {
		val localizedContext = NUILocaleManager.localizedContext(context)

		return when (getPermissionGroupCode(permission)) {
			GROUP_CALENDAR -> localizedContext.getString(R.string.npres_runtime_permission_group_calendar_description)
			GROUP_CAMERA -> localizedContext.getString(R.string.npres_runtime_permission_group_camera_description)
			GROUP_CONTACTS -> localizedContext.getString(R.string.npres_runtime_permission_group_contacts_description)
			GROUP_LOCATION -> localizedContext.getString(R.string.npres_runtime_permission_group_location_description)
			GROUP_MICROPHONE -> localizedContext.getString(R.string.npres_runtime_permission_group_microphone_description)
			GROUP_PHONE -> localizedContext.getString(R.string.npres_runtime_permission_group_phone_description)
			GROUP_SENSORS -> localizedContext.getString(R.string.npres_runtime_permission_group_sensors_description)
			GROUP_SMS -> localizedContext.getString(R.string.npres_runtime_permission_group_sms_description)
			GROUP_STORAGE -> if (permission == Manifest.permission.READ_EXTERNAL_STORAGE) {
				localizedContext.getString(R.string.npres_runtime_permission_group_read_storage_description)
			} else {
				localizedContext.getString(R.string.npres_runtime_permission_group_write_storage_description)
			}
			GROUP_NOTIFICATIONS -> localizedContext.getString(R.string.npres_runtime_permission_group_notifications_description)
			GROUP_ACTIVITY_RECOGNITION -> localizedContext.getString(R.string.npres_runtime_permission_group_activity_recognition_description)

			else -> ""
		}
	}

	/**
	 * First stage shared by all three request paths. It refreshes statuses and texts, then either
	 * answers at once when everything is granted or records the request code, callback and data
	 * before running the caller's step; isHpePlatform decides whether that step or a direct system
	 * request runs.
	 */
	private fun preparePermissionsDataAndRequest(
		activity: Activity,
		permissionInfo: NUIRequestPermissionInfo,
		requestCode: Int,
		permissionResultCallback: ((requestCode: Int, permissions: Array<String>, grantResults: IntArray) -> Unit)?,
		actionPerformed: () -> Unit
	) {
		val permissionList = permissionInfo.requestPermissionsHashMap.values

		settingPermissionsData(activity, permissionList)

		// 이미 모든 권한이 부여된 경우 콜백 호출
		if (isGrantsAllPermission(permissionInfo.requestPermissionsHashMap.values)) {
			// An empty permission map also lands here, since the private isGrantsAllPermission
			// treats empty as granted; nothing is stored and permissionRequestCode keeps its old
			// value.
			permissionResultCallback?.invoke(
				requestCode,
				toArrayRequestPermissions(permissionInfo),
				toArrayRequestPermissionResults(permissionInfo)
			)
			return
		}

		// Overwrites any earlier pending code, so a result for the earlier request is ignored from
		// now on.
		permissionRequestCode = requestCode

		// 권한 정보와 콜백 저장
		if (permissionResultCallback != null) {
			permissionResultCallbackArray.put(requestCode, permissionResultCallback)
		} else {
			permissionResultCallbackArray.remove(requestCode)
		}

		// Replaces any data stored earlier under the same code.
		permissionsData[requestCode] = permissionInfo

		// 권한 요청 관련 로그 전송
		sendPermissionRequestNXLog(permissionInfo)

		// GPG 플랫폼이 아니면 actionPerformed 실행, GPG 플랫폼이면 바로 권한 요청
		if(!NXPGooglePlayGamesUtil.isHpePlatform(activity.applicationContext)) {
			actionPerformed.invoke()
		} else {
			// On this branch the caller's step, including any dialog or rationale check, is
			// skipped.
			val permissionList = toArrayRequestPermissions(permissionInfo)
			if (permissionList.isNotEmpty()) {
				requestPermissions(
					activity = activity,
					permissions = permissionList,
					resultCallBackCode = requestCode
				)
			}
		}
	}

	/**
	 * Refreshes each permission in place: the status is read again and the group name always
	 * replaced, while a description is filled only when the caller left it null or empty, so
	 * caller-supplied descriptions are kept.
	 */
	private fun settingPermissionsData(
		activity: Activity,
		permissionList: MutableCollection<NUIPermission>
	) {
		// 각 권한에 대한 정보 설정
		for (permission in permissionList) {
			permission.apply {
				val permissionName = this.name
				grantResult =
					ContextCompat.checkSelfPermission(activity, permissionName)
				groupName = getRequestPermissionsGroupName(
					activity.applicationContext,
					permissionName
				)
				if (this.description.isNullOrEmpty()) {
					description = getRequestPermissionsGroupDescription(
						activity.applicationContext,
						permissionName
					)
				}
			}
		}
	}

	/**
	 * Builds and shows the dialog in a new coroutine on the main dispatcher, so this method
	 * returns before the dialog appears and the listener runs later on the main thread.
	 */
	private fun showPermissionConfirmDialogInternal(
		activity: Activity,
		permissionInfo: NUIRequestPermissionInfo,
		listener: (NXToyResult) -> Unit
	) {
		CoroutineScope(Dispatchers.Main).launch {
			val dialogView = activity.layoutInflater.inflate(R.layout.nui_alert_dialog_permission_confirm, null)
			val agreeBtn = dialogView.findViewById<Button>(R.id.permissionAgreeButton)!!
			val disagreeBtn = dialogView.findViewById<Button>(R.id.permissionDisagreeButton)!!

			val topMessage = dialogView.findViewById<TextView>(R.id.permissionConfirmMessageTop)!!
			val mainMessage = dialogView.findViewById<TextView>(R.id.permissionConfirmMessage)!!
			val bottomMessage = dialogView.findViewById<TextView>(R.id.permissionConfirmMessageBottom)!!

			// 상단 메시지 설정
			val titleMessage =
				permissionInfo.title?.takeIf { it.isNotEmpty() } ?: NUILocaleManager.localizedContext(
					activity.applicationContext
				).getString(R.string.npres_runtime_permission_title)
			// A null or empty title from the permission data falls back to the default localized
			// title.
			topMessage.text = titleMessage


			val permissions = permissionInfo.requestPermissionsHashMap.values
			val confirmMessageBuilder = StringBuilder()

			// The bracketed header makes the builder non-empty, so every permission line is
			// preceded by a newline. Example with CAMERA and RECORD_AUDIO: the header, then the
			// camera group name and description, then the microphone group name and description,
			// each on its own line.
			confirmMessageBuilder.append("[${NUILocaleManager.localizedContext(activity.applicationContext).getString(R.string.npres_runtime_permission_optional)}]")

			// 본문 메시지 설정
			for (permission in permissions) {
				if (confirmMessageBuilder.isNotEmpty()) {
					confirmMessageBuilder.append("\n")
				}
				confirmMessageBuilder.append("${permission.groupName}: ${permission.description}")
			}

			val tempText = confirmMessageBuilder.toString()

			mainMessage.text = tempText
			mainMessage.setTypeface(mainMessage.typeface, Typeface.BOLD)

			val bottomMsg = NUILocaleManager.localizedContext(activity.applicationContext).getString(R.string.npres_permission_confirm_optional_permission_footer)

			bottomMessage.text = bottomMsg

			// 버튼 텍스트 설정
			agreeBtn.text = NUILocaleManager.localizedContext(
				activity.applicationContext
			).getString(R.string.npterms_agree_btn)
			disagreeBtn.text = NUILocaleManager.localizedContext(
				activity.applicationContext
			).getString(R.string.npterms_disagree_btn)

			// Shared by disagree and cancel: PERMISSION_DENIED with the same localized message in
			// both text fields.
			val result = NXToyResult(
				NXToyErrorCode.PERMISSION_DENIED.code,
				NUILocaleManager.localizedContext(
					activity.applicationContext
				).getString(R.string.npres_runtime_permission_denied_msg),
				NUILocaleManager.localizedContext(
					activity.applicationContext
				).getString(R.string.npres_runtime_permission_denied_msg)
			)

			val alertDialog = AlertDialog.Builder(activity)
				.setView(dialogView)
				.create()
			// Touching outside does not close the dialog, but Back still cancels it, which reports
			// the deny result.
			alertDialog.setCanceledOnTouchOutside(false)

			// 버튼 클릭 리스너 설정
			agreeBtn.setOnClickListener(object : NUIClickListener() {
				override fun onSwallowClick(view: View) {
					// requestPermissionsInternal goes on to the system prompt only when the
					// errorCode of the result passed here equals SUCCESS.
					listener.invoke(NXToyResult())
					// dismiss does not fire the cancel listener, so a button press is not also
					// reported through it.
					alertDialog.dismiss()
				}
			})
			disagreeBtn.setOnClickListener(object : NUIClickListener() {
				override fun onSwallowClick(view: View) {
					listener.invoke(result)
					alertDialog.dismiss()
				}
			})

			alertDialog.setOnCancelListener {
				listener.invoke(result)
			}

			alertDialog.show()
		}
	}

	/**
	 * [grantResults]값이 전부 GRANTED된 권한인지 여부를 체크하는 메서드
	 * @param grantResults grantResult Objects
	 * @return true 전체 grantResults가 모두 granted인 경우, false 아닌 경우
	 */
	private fun isGrantsAllPermission(grantResults: Collection<NUIPermission>?): Boolean {
		// Null gives false, empty gives true, and any entry whose grantResult is not GRANTED gives
		// false; the bare return statements exit the whole method from inside the inline let.
		return grantResults?.let { permissions ->
			if (permissions.isEmpty()) {
				return true
			}

			for (result in permissions) {
				if (result.grantResult != PackageManager.PERMISSION_GRANTED) {
					return@let false
				}
			}
			return true
		}
			?: false
	}

	/**
	 * Sends a request event with permissiontype 1 and one entry per requested name, all carrying
	 * the same time string.
	 */
	private fun sendPermissionRequestNXLog(permissionInfo: NUIRequestPermissionInfo) {
		// #1 요청 시간을 ISO 8601 형식 문자열로 가져옴
		val currentUtcTimeString: String? =
			NXDateUtil.changeHour(null, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", 0)

		// #2 요청할 권한 정보들
		val permissionsAsArray = toArrayRequestPermissions(permissionInfo)

		// #3 NX 로그의 파라미터를 동적으로 구성
		val permissionTypePair = "permissiontype" to "1"

		// #4 NX 로그의 데이터를 동적으로 구성
		val permissionInfoArrayList = ArrayList<Map<String, Any?>>()

		for (i in permissionsAsArray.indices) {
			permissionInfoArrayList.add(
				mapOf(
					"name" to permissionsAsArray[i],
					"time" to currentUtcTimeString
				)
			)
		}
		// Serialized shape: permissiontype plus permissioninfoarray, a list of name and time
		// objects, sent under the TOY_AppLaunch event.
		val permissionInfoArrayPair = "permissioninfoarray" to permissionInfoArrayList

		// #5 파라미터와 데이터를 NX 로그에 전송
		NXPNXLog.sendNXLog(
			"TOY_AppLaunch",
			NXJsonUtil.toJsonString(mapOf(permissionTypePair, permissionInfoArrayPair))
		)
	}

	/**
	 * Result event with permissiontype 2, pairing each name with the status at the same index,
	 * such as 0 for PERMISSION_GRANTED or -1 for PERMISSION_DENIED; grantResults needs at least as
	 * many entries as permissions.
	 */
	private fun sendPermissionResultNXLog(permissions: Array<out String?>, grantResults: IntArray) {
		val permissionTypePair = "permissiontype" to "2"

		val permissionInfoArrayList = ArrayList<Map<String, Any?>>()

		for (i in permissions.indices) {
			permissionInfoArrayList.add(
				mapOf(
					"name" to permissions[i],
					"status" to grantResults[i]
				)
			)
		}

		val permissionInfoArrayPair = "permissioninfoarray" to permissionInfoArrayList

		NXPNXLog.sendNXLog(
			"TOY_AppLaunch",
			NXJsonUtil.toJsonString(mapOf(permissionTypePair, permissionInfoArrayPair))
		)
	}

	/**
	 * Keys come from a LinkedHashMap, so names keep insertion order and line up index by index
	 * with toArrayRequestPermissionResults.
	 */
	private fun toArrayRequestPermissions(permissionInfo: NUIRequestPermissionInfo): Array<String> =
		permissionInfo.requestPermissionsHashMap.keys.toTypedArray()

	private fun toArrayRequestPermissionResults(permissionInfo: NUIRequestPermissionInfo): IntArray =
		permissionInfo.requestPermissionsHashMap.values.map { it.grantResult }.toIntArray()
}

/*
 * Keeps one process-wide options object that is loaded lazily from common preferences, and writes
 * incoming options back to both the preferences and that cached object. setOptions first copies
 * the current options, then each save step persists its part and changes the cache in place, and
 * listeners are told only if the result differs from the copy. getInstance, getOptions and
 * setOptions all lock on the class object, so loading and saving never interleave. Listeners run
 * on the setOptions caller's thread while that lock is held.
 */
package com.callalin.platform.settings;

import androidx.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core_ktx.core.utils.ExcludeFromDocs;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

@ExcludeFromDocs
public class NXPOptionManager {

    public interface OptionChangeListener {
        void onUpdate(@NonNull NXPOptions options);
    }

    private static NXPOptionManager instance;

    /**
     * NXPOptions 변경 시 리스너들에게 알려준다.
     * @param options 변경 결과 옵션
     */
    private void dispatchUpdateEvent(@NonNull NXPOptions options) {
        // Iterating a CopyOnWriteArraySet walks a snapshot, so a listener may add or remove
        // listeners inside onUpdate without breaking this loop.
        for (OptionChangeListener listener : optionChangeListenerSet) {
            listener.onUpdate(options);
        }
    }

    /**
     * 캐싱된 옵션
     */
    private NXPOptions currentOptions;
    /**
     * Because this is a set, registering the same listener twice still yields one callback per
     * change.
     */
    private final Set<OptionChangeListener> optionChangeListenerSet = new CopyOnWriteArraySet<>();

    private NXPOptionManager() {

    }

    /**
     * NXPOptionManager 객체를 싱글톤으로 반환한다.
     * @return NXPOptionManager 객체
     */
    public static NXPOptionManager getInstance() {
        // The outer null check skips locking once the instance exists; the inner one stops two
        // threads that both saw null from creating two managers.
        if (instance == null) {
            synchronized(NXPOptionManager.class) {
                if (instance == null) {
                    instance = new NXPOptionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps only entries that NXToyLoginType accepts as valid, and the HashSet drops duplicates
     * and order, so [3, 3, 5] with both valid is stored as {3, 5}. It writes currentOptions
     * directly, so it relies on setOptions having called getOptions first.
     */
    private void saveDefaultLoginTypes(NXPOptions options) {
        List<Integer> memberships = options.getLoginTypeList();

        // A null or empty list leaves the stored login types untouched rather than clearing them.
        if (memberships == null || memberships.isEmpty()) {
            ToyLog.d("memberships size is 0");
            return;
        }

        Set<Integer> membershipSet = new HashSet<>();
        boolean shouldUpdate = false;

        // A list holding only the default login type forces a save even when no entry passes the
        // validity check, and in that case an empty set is persisted and cached.
        if (memberships.size() == 1 && memberships.get(0) == NXToyLoginType.LoginTypeDefault.getValue()) {
            ToyLog.d("NPOption's membership should be reset");
            shouldUpdate = true;
        }

        int membershipSize = memberships.size();
        for (int i = 0; i < membershipSize; i++) {
            Integer membership = memberships.get(i);
            if (NXToyLoginType.isValidLoginType(membership)) {
                membershipSet.add(membership);
                shouldUpdate = true;
            }
        }

        if (!shouldUpdate) {
            return;
        }

        ToyLog.d("valid membershipList:" + membershipSet);
        NXToyCommonPreferenceController.getInstance().setOptionUseMemberships(NXJsonUtil.toJsonString(membershipSet));
        currentOptions.setLoginTypeList(new ArrayList<>(membershipSet));
    }

    private void saveGoogleSignInInsteadOfGcidLogin(NXPOptions options) {
        NXPOptions.OptionValue enable = options.getGoogleSignInInsteadOfGcidLoginOption();
        // A null option value means no change, so the stored preference and the cached flag keep
        // their previous state; the next three save methods follow the same pattern.
        if (enable != null) {
            // The preference stores the option's int value, which getOptions reads back through
            // OptionValue.fromInt; the cache only records whether it equals Enabled.
            NXToyCommonPreferenceController.getInstance().setGoogleSignInInsteadOfGcidLogin(enable.getValue());
            currentOptions.setGoogleSignInInsteadOfGcidLogin(enable == NXPOptions.OptionValue.Enabled);
        }
    }

    private void saveUseNgsm(NXPOptions options) {
        NXPOptions.OptionValue enable = options.getNgsmOption();
        if (enable != null) {
            NXToyCommonPreferenceController.getInstance().setUseNgsm(enable.getValue());
            currentOptions.setNgsmEnabled(enable == NXPOptions.OptionValue.Enabled);
        }
    }

    private void saveUseNgsx(NXPOptions options) {
        NXPOptions.OptionValue enable = options.getNgsxOption();
        if (enable != null) {
            NXToyCommonPreferenceController.getInstance().setUseNgsx(enable.getValue());
            currentOptions.setNgsxEnabled(enable == NXPOptions.OptionValue.Enabled);
        }
    }

    private void saveUseNexonCI(NXPOptions options) {
        NXPOptions.OptionValue enable = options.getNexonCIOption();
        if (enable != null) {
            NXToyCommonPreferenceController.getInstance().setUseNexonCI(enable.getValue());
            currentOptions.setUseNexonCI(enable == NXPOptions.OptionValue.Enabled);
        }
    }

    /**
     * NXPOptionManager에서 이벤트 리스너를 등록한다.
     * @param listener 등록하는 이벤트 리스너
     */
    public void addOptionChangeListener(@NonNull OptionChangeListener listener) {
        optionChangeListenerSet.add(listener);
    }

    /**
     * NXPOption 객체를 전달받는다.
     * @return NXPOption 객체
     */
    public @NonNull NXPOptions getOptions() {
        // Once loaded, the same object is returned on every call, and setOptions changes it in
        // place, so callers holding it see later updates.
        synchronized (NXPOptionManager.class) {
            if (currentOptions != null) {
                return currentOptions;
            }

            NXToyCommonPreferenceController controller = NXToyCommonPreferenceController.getInstance();
            // Memberships are stored as a JSON array string and parsed here into a LinkedList of
            // integers.
            List<Integer> memberships = (List<Integer>) NXJsonUtil.fromObject(controller.getOptionUseMemberships(), new TypeToken<LinkedList<Integer>>() {
            }.getType());
            int defaultEnable = controller.getGoogleSignInInsteadOfGcidLogin();
            int ngsm = controller.getUseNgsm();
            int ngsx = controller.getUseNgsx();
            int ci = controller.getUseNexonCI();
            currentOptions = new NXPOptions(
                    memberships,
                    NXPOptions.OptionValue.fromInt(defaultEnable),
                    NXPOptions.OptionValue.fromInt(ngsm),
                    NXPOptions.OptionValue.fromInt(ngsx),
                    NXPOptions.OptionValue.fromInt(ci)
            );
            return currentOptions;
        }
    }

    /**
     * NXPOptionManager에서 이벤트 리스너를 삭제한다
     * @param listener 삭제하려는 이벤트 리스너
     */
    public void removeOptionChangeListener(@NonNull OptionChangeListener listener) {
        optionChangeListenerSet.remove(listener);
    }

    /**
     * NXPOptions 객체를 전달받아 저장한다. null이면 무시된다.
     * @param options 저장하려는 NXPOptions 객체
     */
    public void setOptions(NXPOptions options) {
        synchronized (NXPOptionManager.class) {
            if (options == null) {
                ToyLog.d("setOptions param is null");
                return;
            }

            ToyLog.d("setOptions params:" + options);
            // The copy is needed because the save steps change currentOptions in place, so
            // comparing against the live object would always find it equal and never notify.
            // Calling getOptions also ensures currentOptions is loaded before the save steps write
            // to it.
            NXPOptions oldCopies = getOptions().copy();

            saveDefaultLoginTypes(options);
            saveGoogleSignInInsteadOfGcidLogin(options);
            saveUseNgsm(options);
            saveUseNgsx(options);
            saveUseNexonCI(options);

            // Listeners receive the cached object itself, not a copy.
            if (!oldCopies.equals(currentOptions)) {
                dispatchUpdateEvent(currentOptions);
            }
        }
    }
}

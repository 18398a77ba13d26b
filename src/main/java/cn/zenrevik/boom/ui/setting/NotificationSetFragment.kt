/*
 * Shows and edits push notification settings through one master switch and four per-type switches.
 * Every switch starts checked; then loadSettings fetches the stored values and updateSwitches
 * copies them onto the switches. Each toggle sends only its own key ("valid", "type2", "type3",
 * "type4" or "type6"), with "1" for on and "0" for off. Once the server accepts a toggle,
 * applyResult sets the matching switch from the sent map, and for the master key it also sets the
 * sub-type section. Every request is bound to the view's lifetime through bindUntilEvent.
 */
package cn.zenrevik.boom.ui.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import cn.zenrevik.boom.R
import cn.zenrevik.boom.http.ApiObserver
import cn.zenrevik.boom.http.HttpManager
import cn.zenrevik.boom.http.bean.message.PushSettingResult
import cn.zenrevik.boom.http.exception.ApiException
import cn.zenrevik.common.base.BaseFragment
import com.rey.material.widget.Switch
import com.trello.rxlifecycle2.android.FragmentEvent

class NotificationSetFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return createBaseView(inflater.inflate(R.layout.fragment_notification_set, container, false))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupToolbar(R.id.toolbar, "通知设置")
        // All switches are checked before any data arrives, so the screen shows everything on
        // until loadSettings replies, and stays that way if the load fails.
        requireView().findViewById<Switch>(R.id.switch_all)!!.isChecked = true
        requireView().findViewById<Switch>(R.id.switch_prise)!!.isChecked = true
        requireView().findViewById<Switch>(R.id.switch_comment)!!.isChecked = true
        requireView().findViewById<Switch>(R.id.switch_focus)!!.isChecked = true
        requireView().findViewById<Switch>(R.id.switch_friend_update)!!.isChecked = true

        // The master switch sends "valid" and shows or hides sub_type_layout at once, without
        // waiting for the reply. For example, turning it off sends {"valid" to "0"} and hides the
        // per-type switches.
        requireView().findViewById<Switch>(R.id.switch_all)!!.setOnCheckedChangeListener(object : Switch.OnCheckedChangeListener {
            override fun onCheckedChanged(switchView: Switch?, checked: Boolean) {
                postSettings(mapOf("valid" to (if (checked) "1" else "0")))
                requireView().findViewById<LinearLayout>(R.id.sub_type_layout)!!.visibility = if (checked) View.VISIBLE else View.GONE
            }
        })
        // Each per-type switch posts a one-entry map with its own key. For example, unchecking
        // switch_comment posts {"type3" to "0"}.
        requireView().findViewById<Switch>(R.id.switch_prise)!!.setOnCheckedChangeListener(object : Switch.OnCheckedChangeListener {
            override fun onCheckedChanged(switchView: Switch?, checked: Boolean) {
                postSettings(mapOf("type2" to (if (checked) "1" else "0")))
            }
        })
        requireView().findViewById<Switch>(R.id.switch_comment)!!.setOnCheckedChangeListener(object : Switch.OnCheckedChangeListener {
            override fun onCheckedChanged(switchView: Switch?, checked: Boolean) {
                postSettings(mapOf("type3" to (if (checked) "1" else "0")))
            }
        })
        requireView().findViewById<Switch>(R.id.switch_focus)!!.setOnCheckedChangeListener(object : Switch.OnCheckedChangeListener {
            override fun onCheckedChanged(switchView: Switch?, checked: Boolean) {
                postSettings(mapOf("type4" to (if (checked) "1" else "0")))
            }
        })
        requireView().findViewById<Switch>(R.id.switch_friend_update)!!.setOnCheckedChangeListener(object : Switch.OnCheckedChangeListener {
            override fun onCheckedChanged(switchView: Switch?, checked: Boolean) {
                postSettings(mapOf("type6" to (if (checked) "1" else "0")))
            }
        })
        // Loading starts only after every switch has its listener attached.
        loadSettings()
    }

    private fun loadSettings() {
        val api = HttpManager.getApiService().settings
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))

        HttpManager.getInstance().subscribe2(api, object : ApiObserver<PushSettingResult>() {
            override fun onNext(result: PushSettingResult) {
                updateSwitches(result)
            }

            override fun onError(e: ApiException) {
                // A failed load leaves all switches in their default checked state, and the error
                // goes to onRequestError.
                onRequestError(e.code, e.message)
            }
        })
    }

    private fun updateSwitches(result: PushSettingResult) {
        // Only the exact string "1" counts as on; "0" or any other value leaves the switch
        // unchecked.
        requireView().findViewById<Switch>(R.id.switch_all)!!.isChecked = result.valid == "1"
        requireView().findViewById<Switch>(R.id.switch_prise)!!.isChecked = result.type2 == "1"
        requireView().findViewById<Switch>(R.id.switch_comment)!!.isChecked = result.type3 == "1"
        requireView().findViewById<Switch>(R.id.switch_focus)!!.isChecked = result.type4 == "1"
        requireView().findViewById<Switch>(R.id.switch_friend_update)!!.isChecked = result.type6 == "1"
    }

    /**
     * Sends the given map as it is and, on success, applies the same map to the UI. On failure the
     * switch keeps the position the user set, and only onRequestError runs.
     */
    private fun postSettings(settings: Map<String, String>) {
        val api = HttpManager.getApiService().setSettings(settings)
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))

        HttpManager.getInstance().subscribe2(api, object : ApiObserver<String>() {
            override fun onNext(result: String) {
                // The reply body is not read; the map that was sent is the source for the UI
                // update.
                applyResult(settings)
            }

            override fun onError(e: ApiException) {
                onRequestError(e.code, e.message)
            }
        })
    }

    /**
     * Only keys present in the map are touched, so the one-key map from a single toggle leaves the
     * other switches as they are. For example, {"type4" to "1"} only checks switch_focus.
     */
    private fun applyResult(settings: Map<String, String>) {
        if (settings.containsKey("valid")) {
            requireView().findViewById<Switch>(R.id.switch_all)!!.isChecked = settings.get("valid") == "1"
            // The visibility of sub_type_layout follows the master value, in the same way as in
            // the master switch's listener.
            requireView().findViewById<LinearLayout>(R.id.sub_type_layout)!!.visibility = if (settings.get("valid") == "1") View.VISIBLE else View.GONE
        }
        if (settings.containsKey("type2")) {
            requireView().findViewById<Switch>(R.id.switch_prise)!!.isChecked = settings.get("type2") == "1"
        }
        if (settings.containsKey("type3")) {
            requireView().findViewById<Switch>(R.id.switch_comment)!!.isChecked = settings.get("type3") == "1"
        }
        if (settings.containsKey("type4")) {
            requireView().findViewById<Switch>(R.id.switch_focus)!!.isChecked = settings.get("type4") == "1"
        }
        if (settings.containsKey("type6")) {
            requireView().findViewById<Switch>(R.id.switch_friend_update)!!.isChecked = settings.get("type6") == "1"
        }
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    companion object {

        /**
         * Returns a fragment with an empty arguments Bundle; nothing in this class reads those
         * arguments.
         */
        fun newInstance(): NotificationSetFragment {

            val args = Bundle()

            val fragment = NotificationSetFragment()
            fragment.arguments = args
            return fragment
        }
    }
}

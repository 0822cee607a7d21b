/*
 * Shows a consent dialog that cannot be dismissed until the user agrees, gated by the preference
 * "consent_info_dialog", which defaults to true. showConsentDialog inflates the layout, turns two
 * policy phrases in the description into clickable links that open PolicyWebActivity with the
 * policy's name, and attaches the two button listeners. Agreeing writes false to the preference,
 * so later calls to shouldShowDialog return false and the dialog is skipped. Disagreeing only
 * shows a toast and leaves the dialog open. Analytics events are logged when the dialog shows and
 * when the user agrees.
 */
package com.bravidor.speedtestmaster.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.bravidor.speedtestmaster.R
import com.bravidor.speedtestmaster.base.AppUtil
import com.bravidor.speedtestmaster.policy.PolicyLink
import com.bravidor.speedtestmaster.policy.PolicyWebActivity
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil
import com.bravidor.speedtestmaster.utils.SpeedTestUtils
import me.grantland.widget.AutofitTextView

object ConsentDialog {

    /**
     * Returns true until AgreeClickListener stores false, including on first launch when the key
     * is absent.
     */
    fun shouldShowDialog(): Boolean {
        return BaseSharedPreferencesUtil.getBoolean("consent_info_dialog", true)
    }

    fun showConsentDialog(activity: Activity) {
        if (!shouldShowDialog()) {
            return
        }

        val contentView = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE).let {
            (it as LayoutInflater).inflate(R.layout.layout_dialog_consent, null)
        }

        val agree = contentView.findViewById<AutofitTextView>(R.id.atvAgree)
        val disagree = contentView.findViewById<TextView>(R.id.disagree)
        val descriptionView = contentView.findViewById<TextView>(R.id.tv_desc)
        // The second applyLinkSpan call starts from the view's already spanned text, so the first
        // link survives because the builder copies existing spans on append.
        var text = activity.getString(R.string.terms_of_service2)
        applyLinkSpan(activity, descriptionView, text, PolicyLink.TERMS_OF_SERVICE.name)
        text = activity.getString(R.string.privacy_policy2)
        applyLinkSpan(activity, descriptionView, text, PolicyLink.PRIVACY_POLICY_CN.name)

        val alertDialog = AlertDialog.Builder(activity).setView(contentView).create()
        agree.setOnClickListener(AgreeClickListener(alertDialog))
        disagree.setOnClickListener(DisagreeClickListener(activity))

        // Both outside touches and the back key are ignored, so the agree button is the only way
        // to close the dialog.
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.setCancelable(false)
        alertDialog.show()
        AppUtil.logEvent("alert_privacy_show")
    }

    /**
     * Links the first occurrence of sub in the view's current text; sub must be present, since a
     * missing match gives a start of -1 from indexOf.
     */
    private fun applyLinkSpan(activity: Activity, textView: TextView, sub: String, name: String) {
        val spannableString = SpannableStringBuilder()
        spannableString.append(textView.text)

        val link = PolicyLinkSpan(activity, name)
        val start = textView.text.indexOf(sub)
        spannableString.setSpan(link, start, start + sub.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = spannableString

        val colorSpan = ForegroundColorSpan(SpeedTestUtils.getColor(R.color.text_color_gray))
        spannableString.setSpan(colorSpan, start, start + sub.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Without LinkMovementMethod, taps on ClickableSpan regions would not reach onClick.
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.text = spannableString
    }

    private class PolicyLinkSpan(
        private val activity: Activity,
        private val name: String
    ) : ClickableSpan() {
        override fun onClick(widget: View) {
            activity.startActivity(
                Intent(activity, PolicyWebActivity::class.java)
                    .putExtra("name", name)
            )
        }

        /**
         * Keeps the default link styling but removes the underline.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
        }
    }

    private class AgreeClickListener(
        private val dialog: AlertDialog
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            BaseSharedPreferencesUtil.putBoolean("consent_info_dialog", false)
            dialog.dismiss()
            AppUtil.logEvent("alert_privacy_allow")
        }
    }

    private class DisagreeClickListener(
        private val activity: Activity
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            Toast.makeText(activity, "根据相关法律法规，您需要同意才能继续使用哦", Toast.LENGTH_SHORT).show()
        }
    }
}

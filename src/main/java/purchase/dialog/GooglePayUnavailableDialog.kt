/*
 * Shows a fixed Google Pay unavailable message in the custom dialog style, and tapping the OK text
 * only dismisses the dialog.
 */
package purchase.dialog

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.bravidor.speedtestmaster.R

class GooglePayUnavailableDialog(context: Context) : Dialog(context, R.style.CustomDialog) {
    init {
        setContentView(R.layout.dialog_google_pay_unavailable)
        findViewById<TextView>(R.id.tvOK).setOnClickListener {
            dismiss()
        }
    }
}

/*
 * Builds a confirm dialog whose message comes from the "msg" argument. The positive button calls
 * the listener and the negative one only dismisses the dialog. Create it with getNewInstent, which
 * sets both the argument and the listener, then show it with show.
 */
package com.p.keepfit.widget

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * Asks to confirm msg; 确定 calls the listener.
 */
class DelDialog : DialogFragment() {
    /**
     * Kept in a plain field and not in the arguments, so a dialog that the system recreates starts
     * with a null listener, and the positive button then calls nothing.
     */
    var listener: onOkClickListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext())
            .setMessage(arguments?.getString("msg"))
            .setPositiveButton("确定") { _, _ -> listener?.onOk() }
            .setNegativeButton("取消", null)
            .create()
    }

    interface onOkClickListener {
        fun onOk()
    }

    companion object {
        fun getNewInstent(msg: String, listener: onOkClickListener): DelDialog {
            val dialog = DelDialog()
            val bundle = Bundle()
            bundle.putString("msg", msg)
            dialog.arguments = bundle
            dialog.listener = listener
            return dialog
        }

        fun show(dialog: DelDialog, manager: FragmentManager) {
            dialog.show(manager, "DelDialog")
        }
    }
}

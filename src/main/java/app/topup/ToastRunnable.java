/*
 * Shows a printer notice's message resource as a short toast in the fragment's context, when
 * ReportDetailFragment runs it on the UI thread.
 */
package app.topup;

import android.widget.Toast;

import printerevents.Notice;

class ToastRunnable implements Runnable {
    final ReportDetailFragment fragment;
    final Notice notice;

    ToastRunnable(ReportDetailFragment fragment, Notice notice) {
        this.fragment = fragment;
        this.notice = notice;
    }

    @Override
    public void run() {
        Toast.makeText(fragment.getContext(), notice.getMessageResId(), Toast.LENGTH_SHORT).show();
    }
}

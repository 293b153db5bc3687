/*
 * Builds an alert dialog that lists the unread stored messages and, on OK, marks exactly the
 * listed ones read. onCreateDialog queries Realm for isRead false, copies the matches into the
 * messages field and joins each subject and body into the dialog text. The OK listener then calls
 * markRead, which works from that same field. So the set marked read is the one fixed when the
 * dialog was built, not a fresh query.
 */
package app.topup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import app.airtime.core.RealmHelper;
import gr.sysatix.airtime.R;
import gr.sysatix.airtime.services.mail.MailService;
import io.realm.Realm;
import mail.MailMessage;
import messages.MailAction;

/**
 * Shows the stored mail messages not yet read. Closing it with OK marks them read, reports each
 * one to the server and posts an UpdateEvent so the screens refresh their mail icon.
 */
public class UnreadMailDialog extends AppCompatDialogFragment {

    /**
     * Posted on EventBus once the shown messages are marked read.
     */
    public static class UpdateEvent {
    }

    /**
     * onCreateDialog fills this snapshot and markRead reads it.
     */
    private final List<MailMessage> messages = new ArrayList<>();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Realm realm = RealmHelper.getRealm();
        // Cleared first so that building the dialog again does not list a message twice.
        messages.clear();
        messages.addAll(realm.where(MailMessage.class).equalTo("isRead", false).findAll());

        StringBuilder text = new StringBuilder();
        for (MailMessage message : messages) {
            text.append(message.getSubject())
                    .append("\n")
                    .append(message.getBody())
                    .append("\n\n");
        }
        // With no unread messages the text is only the no-unread string, and markRead later
        // returns at once.
        if (messages.isEmpty()) {
            text.append(getString(R.string.no_unread_mail));
        }

        // trim drops the blank line after the last body: subjects A and B with bodies x and y give
        // "A\nx\n\nB\ny".
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.action_mail)
                .setMessage(text.toString().trim())
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        markRead();
                    }
                })
                .create();
    }

    private void markRead() {
        if (messages.isEmpty()) {
            return;
        }
        Realm realm = RealmHelper.getRealm();
        // All flags change inside one transaction, so every listed message becomes read at once
        // when it commits.
        realm.beginTransaction();
        for (MailMessage message : messages) {
            message.realmSet$isRead(true);
        }
        realm.commitTransaction();

        // The server reports follow the local commit, one call per message with its id as text.
        MailService mailService = new MailService();
        for (MailMessage message : messages) {
            mailService.updateMessageAnalytics(String.valueOf(message.getId()), MailAction.READ);
        }
        // Posted after the commit, so a screen that re-queries on this event sees the new flags.
        EventBus.getDefault().post(new UpdateEvent());
    }
}

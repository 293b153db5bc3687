package messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;

import app.airtime.core.RealmHelper;
import io.realm.Realm;
import mail.MailMessage;

/**
 * Receives the active mail messages that MailService broadcasts, one nested Bundle per message,
 * stores them in place of the ones stored before, and posts a MessageReceivedEvent so the screens
 * refresh their mail icon.
 */
public class MailMessageReceiver extends BroadcastReceiver {

    /**
     * Posted on EventBus after the received messages are stored.
     */
    public static class MessageReceivedEvent {
    }

    public static IntentFilter intentFilter() {
        return new IntentFilter("gr.sysatix.airtime.service.mail.message_received");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        Realm realm = RealmHelper.getRealm();
        realm.beginTransaction();
        realm.delete(MailMessage.class);
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Bundle messageBundle = bundle.getBundle(key);
                MailMessage message = new MailMessage();
                message.realmSet$id(messageBundle.getInt("message.id"));
                message.realmSet$subject(messageBundle.getString("message.subject"));
                message.realmSet$body(messageBundle.getString("message.body"));
                message.realmSet$isRead(messageBundle.getBoolean("message.read"));
                message.realmSet$date(messageBundle.getString("message.date"));
                realm.insert(message);
            }
        }
        realm.commitTransaction();

        EventBus.getDefault().post(new MessageReceivedEvent());
    }
}

package agent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.Hashtable;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import core.Message;

import config.RemoteData;

public final class AgentMessenger extends BroadcastReceiver {
    public final int role;
    public final messaging.MessageListener listener;
    public final Hashtable pendingCallbacks;
    public final String tag;

    public final Context context;
    public boolean registered;

    public AgentMessenger(Context context, int role, messaging.MessageListener messageListener) {
        super();
        this.pendingCallbacks = new Hashtable();
        this.registered = false;
        this.context = context;
        this.role = role;
        this.listener = messageListener;
        if(role != 1 && role != 2) {
            throw new NullPointerException();
        }
        this.tag = "NW-MSGR-" + ((role != 1 ? ("Client") : ("Agent")));
        if(!this.registered) {
            this.registered = true;
            if(context != null) {
                try {
                    context.unregisterReceiver(this);
                }
                catch (Exception e) {
                    // not registered yet
                }

                new Handler(Looper.getMainLooper()).postDelayed(new tasks.DelayedInstallCheck(7, this, this), 1000);
            }
        }
    }

    public Intent createIntent(String action, String type, String msgData) {
        String msgId = UUID.randomUUID().toString();
        Intent intent = new Intent(action);
        intent.putExtra("TYPE", type);
        intent.putExtra("ID", msgId);
        intent.putExtra("OWNER", this.context.getPackageName());
        if(msgData != null && !msgData.isEmpty()) {
            try {
                byte[] rawBytes = msgData.getBytes("UTF-8");
                ByteArrayOutputStream baos = new ByteArrayOutputStream(rawBytes.length);
                try (GZIPOutputStream gzip = new GZIPOutputStream(baos)) {
                    gzip.write(rawBytes);
                }
                byte[] compressed = baos.toByteArray();
                msgData = "NWCA" + Base64.getUrlEncoder().withoutPadding().encodeToString(compressed);
            } catch (Exception ex) {
                logging.ErrorLogger.logError(ex, new StringBuilder("COMPRESSION FAILURE: "), tag);
            }
            intent.putExtra("DATA", msgData);
        }

        return intent;
    }

    public void sendMessage(messaging.MessageType type, String msgData) {
        String typeName = Message.normalize(type.toString());

        Intent intent = null;
        try {
            String action = (util.BitUtils.same(2, this.role) ? "NWMSGACTION_CLIENT_REQUEST" : "NWMSGACTION_AGENT_REQUEST");
            intent = this.createIntent(action, Message.normalize(typeName), msgData);

        } catch (Exception ex) {
            Log.e(tag, "SEND MESSAGE ERROR" + typeName);
        }

        if (context == null || intent == null) {
            Log.e(tag, "Cannot send message - context or intent is null. MessageType: " + typeName);
        } else {
            context.sendBroadcast(intent);
        }
    }

    public void sendResponse(String reqid, String msgData) {
        if(this.context != null) {
            Intent intent = new Intent((util.BitUtils.same(2, this.role) ? "NWMSGACTION_CLIENT_RESPONSE" : "NWMSGACTION_AGENT_RESPONSE"));
            intent.putExtra("ID", reqid);
            if(msgData != null) {
                intent.putExtra("DATA", msgData);
            }

            this.context.sendBroadcast(intent);
        }
        else {
            String msg = "Cannot send response - context is null. ID: " + reqid;
            Log.e(this.tag, msg);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        BaseBundle bundle = intent.getExtras();
        Message message = new Message(9);
        message.type = String.valueOf(bundle.get("TYPE"));
        message.id = bundle.getString("ID");
        message.data = bundle.getString("DATA");
        if(message.data != null && ((String)message.data).startsWith("NWCA")) {
            try {
                message.data = RemoteData.unpack(((String)message.data));
            }
            catch(Exception e) {
                logging.ErrorLogger.logError(e, new StringBuilder("DECOMPRESSION FAILURE: "), tag);
            }
        }

        message.owner = bundle.getString("OWNER");
        String responseAction = util.BitUtils.same(2, this.role) ? "NWMSGACTION_AGENT_RESPONSE" : "NWMSGACTION_CLIENT_RESPONSE";
        if(intentAction != null && intentAction.equals(responseAction)) {
            if(this.pendingCallbacks.containsKey(message.id)) {
                messaging.MessageListener callback = (messaging.MessageListener)this.pendingCallbacks.get(message.id);
                this.pendingCallbacks.remove(message.id);
                if(callback != null) {
                    callback.onMessage(message);
                }
            }
        }

        else if(this.listener != null) {
            this.listener.onMessage(message);
        }
    }
}

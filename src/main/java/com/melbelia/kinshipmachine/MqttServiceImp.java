/*
 * Keeps one MQTT connection alive in a foreground Android service, receives chat and alert
 * messages on its own topic and publishes outgoing messages to a friend's topic. onStartCommand
 * builds a fresh client and init connects and subscribes. Each incoming payload goes through
 * processMessage, which parses it with Gson, stores chat entries in Hawk history lists, posts
 * EventBus refresh events and confirms receipt to the server through MachineApi. The connection
 * and both topic strings are static so that the static sendMessage and the send-side
 * rememberHistory can reach them, which means sending only works after a start command has created
 * the connection.
 */
package com.melbelia.kinshipmachine;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.melbelia.kinshipmachine.api.MachineApi;
import com.melbelia.kinshipmachine.dto.ConversationDto;
import com.melbelia.kinshipmachine.dto.ConversationInfo;
import com.google.gson.Gson;
import com.library.activity.BaseActivity;
import com.library.activity.BaseApplication;
import com.library.activity.EventCenter;
import com.library.dto.EmptyDto;
import com.library.http.Http;
import com.library.http.RequestCallBack;
import com.library.utils.LogUtil;
import com.orhanobut.hawk.Hawk;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.fusesource.hawtbuf.Buffer;
import org.fusesource.hawtbuf.UTF8Buffer;
import org.fusesource.mqtt.client.Callback;
import org.fusesource.mqtt.client.CallbackConnection;
import org.fusesource.mqtt.client.Listener;
import org.fusesource.mqtt.client.MQTT;
import org.fusesource.mqtt.client.QoS;
import org.fusesource.mqtt.client.Topic;
import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MqttServiceImp extends Service {
    /**
     * 2*1024*1024 = 2,097,152 bytes, handed to the client as its send buffer size in init.
     */
    public static final int SEND_BUFFER_SIZE = 2*1024*1024;
    private static final String TAG = "MQTT";
    /* 推送主题 */
    private static String friendTopic="";
    private static String myTopic="";
    /**
     * Static and shared by all instances; init closes and replaces it, and sendMessage and
     * onDestroy use it without a null check.
     */
    private static  CallbackConnection callbackConnection;
    private MQTT mqtt = new MQTT();
    /**
     * Client id, user name and password are all read from Hawk under the same APPUSERID key when
     * the service object is constructed, so a value stored later is only picked up by a new
     * service instance.
     */
    private String userName = Hawk.get(Contanst.APPUSERID);
    private String passWord = Hawk.get(Contanst.APPUSERID);
    private String clientId = Hawk.get(Contanst.APPUSERID);
    private MachineApi api;
    /* 每隔30s的时间发送一次心跳包 */
    private static final short KEEP_ALIVE = 30;
    /**
     * Scratch list reused by processMessage; it holds the history list most recently loaded for a
     * sender.
     */
    private List<ConversationDto> list;
    private Gson gson = new Gson();
    private Boolean isIn =true;
    private static final String CHANNEL_ID = "402001";
    /* Service所要执行的方法 */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start uses a new client object, so the settings in init apply to a fresh MQTT
        // instance.
        mqtt = new MQTT();
        Log.e(TAG,"初始化");
        try {
            init();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        api = Http.http.createApi(MachineApi.class);
        // START_STICKY asks Android to recreate the service after it is killed, which runs this
        // method again and so reconnects.
        return START_STICKY;
    }

    public static final int MQTT_MESSAGE  = 2099;

    /**
     * Id of the most recent chat message, set in processMessage and then sent back through
     * msgRecivedBack to confirm receipt.
     */
    private String id="";
    // 返回一个MyBinder对象
    private MyBinder binder = new MyBinder();

    /**
     * Returned from onBind so that a component bound in the same process can call the service's
     * methods directly.
     */
    public class MyBinder extends Binder{
        public MqttServiceImp getService(){
            return MqttServiceImp.this;
        }
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // 如果API大于18，需要弹出一个可见通知
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            setForegroundService();
        }

    }

    private void setForegroundService() {

        // From Android O a notification must belong to a registered channel, so the channel is
        // created before startForeground; older versions use the plain Notification.Builder with
        // no channel.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            String CHANNEL_ONE_NAME = "MQTT";
            NotificationChannel notificationChannel = null;
            notificationChannel = new NotificationChannel(CHANNEL_ID,
                    CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_HIGH);
            Notification notification = null;
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this,CHANNEL_ID);
            builder.setSmallIcon(R.mipmap.ic_launcher1);
            builder.setContentTitle("MQTT Service");// 设置通知标题
            builder.setContentText(getString(R.string.keep_lives));
            builder.setAutoCancel(true);// 设置点击通知后自动清除通知
            builder.setOngoing(true);

            notification = builder.build();
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
            // Both branches use notification id 50208 (50200+8), so there is only one foreground
            // notification slot.
            startForeground(50200+8, notification);

        }else{
            Notification.Builder builder = new Notification.Builder(this);
            builder.setSmallIcon(R.mipmap.ic_launcher1);
            builder.setContentTitle("MQTT Service");// 设置通知标题
            builder.setAutoCancel(true);// 设置点击通知后自动清除通知
            builder.setOngoing(true);
            Notification notification = builder.build();

            startForeground(50200+8, notification);

        }

    }

    /**
     * 初始化MQTT参数
     * @throws URISyntaxException
     */
    private void init() throws URISyntaxException {
        // The broker URI can be overridden with the kinship.mqttBroker system property, with a
        // fixed default otherwise. A malformed value makes setHost throw URISyntaxException before
        // any disconnect, and onStartCommand catches it, so any earlier connection stays in place.
        mqtt.setHost(System.getProperty("kinship.mqttBroker", "tcp://203.0.113.1:1883"));
        /* 客户端标识符 */
        mqtt.setClientId(clientId);
        /* 用户名 */
        mqtt.setUserName(userName);
        /* 密码 */
        mqtt.setPassword(passWord);
        /* 主题 */
        myTopic = Hawk.get(Contanst.APPUSERID);

        mqtt.setCleanSession(false);
        // CleanSession必须设置成false,否则客户端断开连接后,服务器会清掉session里面的消息.

        /**
         * 断开后重新连接的设置
         */
        // 断开连接后,重连最大次数
        mqtt.setReconnectAttemptsMax(Integer.MAX_VALUE);
        // 断开连接后,重连的时间间隔
        mqtt.setReconnectDelay(30 * 1000);
        // KEEP_ALIVE is in seconds; together with reconnects every 30,000 ms and an
        // Integer.MAX_VALUE attempt limit, the client keeps retrying for practically the whole
        // life of the service.
        mqtt.setKeepAlive(KEEP_ALIVE);

        // 发送缓冲区的大小
        mqtt.setSendBufferSize(SEND_BUFFER_SIZE);

        // A later start command replaces the connection: the earlier one is closed first.
        if (callbackConnection != null) {
            callbackConnection.disconnect(null);
        }
        callbackConnection = mqtt.callbackConnection();
        callbackConnection.listener(new Listener() {
            @Override
            public void onConnected() {
            }

            @Override
            public void onDisconnected() {
            }

            @Override
            public void onPublish(UTF8Buffer topic, Buffer body, Runnable ack) {
                // The body is trimmed and decoded with the platform default charset. ack.run()
                // comes after processMessage, which catches its own exceptions, so the QoS 2
                // delivery is acknowledged even when parsing fails.
                String messageContent = new String(body.trim().toByteArray());
                processMessage(messageContent);
                ack.run();
            }

            @Override
            public void onFailure(Throwable value) {
            }
        });
        callbackConnection.connect(new Callback<Void>() {
            @Override
            public void onSuccess(Void value) {
                Log.e(TAG, "Success");
            }

            @Override
            public void onFailure(Throwable value) {
                Log.e(TAG, "Failure");
                BaseActivity.showMessage(BaseApplication.getContext().getString(R.string.network_error));
            }
        });
        // 订阅主题
        final Topic[] topics = {
                new Topic("/family/message/"+myTopic, QoS.EXACTLY_ONCE),

        };
        // Issued right after connect without waiting for its result; because clean session is off,
        // the broker keeps this subscription for the client id across reconnects.
        callbackConnection.subscribe(topics, new Callback<byte[]>() {
            // 订阅成功会返回subscribeTopic的应答级别
            @Override
            public void onSuccess(byte[] qoses) {
                Log.e(TAG, "订阅成功");
            }

            @Override
            public void onFailure(Throwable value) {
                BaseActivity.showMessage(BaseApplication.getContext().getString(R.string.network_error));
                Log.e(TAG, "订阅失败");
            }
        });




    }
    /**
     * Publishes json with QoS 2 and no retain flag to the friend topic stored under the Hawk key
     * friendTopic. The dto goes into local history only on success, so a failed send leaves
     * history unchanged. callbackConnection must already exist from onStartCommand.
     */
    public static void sendMessage(ConversationDto dto, String json){
        // Sets the static friendTopic, which the success callback's rememberHistory also reads to
        // build its key.
        friendTopic= Hawk.get("friendTopic");
        callbackConnection.publish( "/family/message/"+friendTopic , json.getBytes(), QoS.EXACTLY_ONCE, false, new
                Callback<Void>() {
                    @Override
                    public void onSuccess(Void value) {
                        rememberHistory(dto);
                         Log.e(TAG, "发送成功");
                    }

                    @Override
                    public void onFailure(Throwable value) {
                        BaseActivity.showMessage(BaseApplication.getContext().getString(R.string.network_error));
                    }
                });
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
    /**
     * 服务端推送消息的回调
     */
    public void processMessage(String dataString){
        ConversationDto dto = null;
        try {
             ConversationInfo info = gson.fromJson(dataString,ConversationInfo.class);
            if (info!=null){
               // Type 90 (forwarded as POSTSOSMESSAGE) and type 100 (forwarded as SHOWDIALOG)
               // carry only message text. They return early, so they are not stored, do not
               // trigger the refresh events below and are not confirmed to the server.
               if (info.getType()==90){
                   EventBus.getDefault().post(new EventCenter(Contanst.POSTSOSMESSAGE,info.getMessage()));
                   Log.e("MQTT", "messageArrived:" + info.getMessage());
                   return;
               }else if (info.getType()==100){
                   EventBus.getDefault().post(new EventCenter(Contanst.SHOWDIALOG,info.getMessage()));
                   return;
               }
                String content = info.getContent().getContent();
                // A sender's history is kept under the key from-myTopic; for example, sender 42
                // with own topic 7 gives 42-7. The send side builds friendTopic-myTopic the same
                // way, so both directions share one list when the friend topic equals the sender
                // id.
                list = Hawk.get(info.getFrom()+"-"+myTopic);
                if (list==null) {
                    list = new ArrayList<>();
                    Hawk.put(info.getFrom()+"-"+myTopic, list);
                }
                list.clear();
                list = Hawk.get(info.getFrom()+"-"+myTopic);
                int type = info.getType();
                String time = info.getTime();
                String duration = String.valueOf(info.getContent().getLength());
                id = info.getId();
                // Built as a Receive entry; duration is the content length as a string, so a
                // length of 5 becomes "5".
                dto = new ConversationDto(id,content,type,duration,time,ConversationDto.MessageType.Receive);
                list.add(dto);
                // Writes the whole list back under the same key, replacing the stored one.
                rememberHistory(info.getFrom()+"-"+myTopic, list);
                Log.e("TAG","save From  "+info.getFrom()+"-"+myTopic);
            }
            // For every non-alert message these events are posted in this order: the message
            // itself, then list time, friend list and voice state for the sender.
            EventBus.getDefault().post(new EventCenter(Contanst.UPDATERECEIVE,dto));
            EventBus.getDefault().post(new EventCenter(Contanst.UPDATELISTTIME));
            EventBus.getDefault().post(new EventCenter(Contanst.UPDATEFRIENDLIST));
            Log.e(TAG, "messageArrived:" + dataString);
            EventBus.getDefault().post(new EventCenter(Contanst.UPDATEVOICE,info.getFrom()));
            // Confirms receipt with the id, running the request on an io thread and the result on
            // the main thread. Both outcomes are only logged, and the broker ack in onPublish does
            // not wait for this call.
            api.msgRecivedBack(id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new RequestCallBack<EmptyDto>() {
                @Override
                public void success(EmptyDto response) {
                    Log.e(TAG, "确认接收"  );
                }

                @Override
                public void fail(int errCode, String message) {
                    Log.e(TAG, "确认接收失败"  );
                }
            });
        } catch (Exception e) {
            // Any parse or storage exception is printed and swallowed, so control always returns
            // to onPublish for the ack.
            e.printStackTrace();
        }
    }


    private void rememberHistory(String key, List<ConversationDto> list) {
        Hawk.put(key,list);
    }

    /**
     * Appends a sent message to the friendTopic-myTopic list, first storing an empty list when
     * none exists, then writes the list back. It is static because sendMessage is static.
     */
    private static void rememberHistory(ConversationDto dto) {

        LogUtil.e(TAG,friendTopic+"-"+myTopic);
        List<ConversationDto> history = Hawk.get(friendTopic+"-"+myTopic);
        if (history==null) {
            history = new ArrayList<>();
            Hawk.put(friendTopic+"-"+myTopic, history);
        }


        history.add(dto);
        Hawk.put(friendTopic+"-"+myTopic, history);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
        // kill is issued straight after disconnect, and both results are only logged. The static
        // field still holds this connection afterwards, and the next init disconnects it again
        // before replacing it.
        callbackConnection.disconnect(new Callback<Void>() {
            @Override
            public void onSuccess(Void value) {
                Log.e(TAG, "断开");
            }
            @Override
            public void onFailure(Throwable value) {
            }
        });
        callbackConnection.kill(new Callback<Void>() {
            @Override
            public void onSuccess(Void value) {
                Log.e(TAG, "关闭");
            }
            @Override
            public void onFailure(Throwable value) {
            }
        });

    }
}

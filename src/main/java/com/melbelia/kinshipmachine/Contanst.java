/*
 * Holds app-wide shared values. APPUSERID is a mutable string that the MQTT service passes to Hawk
 * as the storage key for its credentials and its own topic. The int codes are wrapped in
 * EventCenter objects and posted on EventBus, so each code names one kind of UI refresh or
 * notification. The codes sit in separate numeric bands (5000s, 6000s, 7001 and 10000s), and a new
 * code must not reuse an existing value.
 */
package com.melbelia.kinshipmachine;

public class Contanst {
    public static  String clientId;
    public static  String APPUSERID = "";
    public static final int SEARCHTOAPPLY=6000;//搜索 去申请
    public static final int AGREETOAPPLYFRIEND=6001;//申请中
    public static final int WAITINGFORAPPLY=6002;//等待验证

    public static final int UPDATEINFO=5002;//修改信息
    public static final int UPDATEAVATAR=5003;//修改头像
    public static final int UPDATETIME=5004;//时钟时间 实时刷新
    public static final int UPDATEMACINEINFO=5005;//更改机器信息
    public static final int UPDATEMACINEAVATAR=5006;//更改机器头像
    public static final int UPDATEFRIENDLIST=5007;//只刷新好友列表
    public static final int UPDATEMODELIST=5008;//刷新备忘列表
    public static final int UPDATESETTING=5009;//刷新设置列表
    public static final int UPDATESOSLIST=5010;//刷新提醒列表
    public static final int UPDATEMINE=5011;//刷新我 信息
    public static final int UPDATELOCATION=5012;//刷新定位
    public static final int UPDATEPHONEBOOK=5013;//刷新电话簿
    public static final int POSTMEMES=5014;//推送新的备忘
    public static final int UPDATEBINDING=5015;//更新绑定信息
    public static final int POSTSOSMESSAGE=5016;//救助者上门
    public static final int UPDATELISTTIME=5017;//刷新消息时间
    public static final int DIMISSPOSTSOSMESSAGE=5018;
    public static final int SHOWDIALOG=5019;//弹窗 通知


    public static final int UPDATEMOCK_HOME=10003;//刷新mock数据 home
    public static final int UPDATEMOCK_MACHINE=10004;//刷新mock数据 机器
    public static final int UPDATEVOICE =10005;//刷新声波状态
    public static final int STARTCOUNT=10006;
    public static final int STOPCOUNT=10007;
    /**
     * Posted by the MQTT service for every stored incoming chat message, carrying the
     * ConversationDto it built.
     */
    public static final int UPDATERECEIVE =7001;//Mqtt 消息




}

/*
 * Holds one user's profile, wallet, level, room, social-list and app-configuration values as a
 * single Serializable bean, with getter and setter pairs that hand each field back unchanged.
 * Identity rests on the integer uid alone: equals and hashCode read nothing else, so any
 * collection of User objects, including the lists of other users this class carries, matches and
 * hashes entries by uid. Two methods interpret stored values: isInRoom parses the in_room string
 * as an integer, and getVerifyUserInfo checks gender, avatar, nickname, birthday and interests in
 * a fixed order and returns a status code. getUser_interest creates its list on demand, and
 * getVerifyUserInfo relies on that to call size without a null check. Some list fields start as
 * empty ArrayLists and others start null, so callers must check each field separately.
 */
package com.pelvonor.chat.model;

import android.text.TextUtils;

import com.pelvonor.chat.common.im.model.ChatUserCardDynamic;
import com.pelvonor.chat.modules.chatroom.model.RoleExt;
import com.pelvonor.chat.modules.gift.model.GiftEnty;
import com.pelvonor.chat.modules.me.model.BeansRules;
import com.pelvonor.chat.modules.me.model.LanguageModel;
import com.pelvonor.chat.modules.me.model.LevelUpgradeRule;
import com.pelvonor.chat.modules.userinfo.model.Question;
import com.pelvonor.chat.modules.userinfo.model.UserTag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Several list fields hold further User objects, so one instance can carry a whole graph of users.
 * Java serialization writes that entire graph and succeeds only if every non-null object reachable
 * from these fields is itself serializable. No serialVersionUID is declared, so the runtime
 * derives one from the class structure. Adding or removing fields therefore changes it, and
 * streams written before the change no longer read back.
 */
public class User implements Serializable {
    /**
     * This is the only value equals and hashCode look at. An instance that never receives a uid
     * keeps the int default 0, so all such instances are equal to one another and share hash code
     * 0.
     */
    private int uid;
    private String tls_sign;//腾讯云在线视频对话签名
    private String token;
    private String nickname;
    /**
     * Stored as its own int beside birthday; nothing in this class derives one from the other, so
     * the two can disagree if they are set separately.
     */
    private int age;
    private String sign;
    private String introduction;
    private long coins;//星币
    private long money;
    /**
     * Starts as an empty list, so getPhoto_list returns non-null until setPhoto_list is called
     * with null. The same holds for every other list here created with new ArrayList<>(). Lists
     * declared without an initialiser, such as job_list or role, start null instead.
     */
    private ArrayList<Photo> photo_list = new ArrayList<>();
    private ArrayList<Video> video_list = new ArrayList<>();
    private ArrayList<Dynamic> dynamic_list = new ArrayList<>();
    private String domain;
    private String file_domain;
    private String phone;
    /**
     * getVerifyUserInfo treats 0, the int default, as no birthday set and returns 4 for it, but
     * only after the gender, avatar and nickname checks have passed. Any non-zero value, negative
     * ones included, passes that check.
     */
    private int birthday;
    private int birthday_type;
    private String avatar;
    private int is_auth;//是否实名认证（0-->未实名认证，1-->已实名认证）
    private int is_fav;//是否收藏（1-->已收藏，0-->未收藏）
    /**
     * getVerifyUserInfo reads this before anything else: 0 yields 1 and 1 yields 6. Only other
     * values let the avatar, nickname, birthday and interest checks run at all.
     */
    private int gender;
    private ArrayList<Tag> tag_list = new ArrayList<>();
    private ArrayList<String> display_contact = new ArrayList<>();
    private Contact_gift qq_gift;//qq显示礼物
    private Contact_gift wechat_gift;//微信显示礼物
    private Contact_gift phone_gift;//电话显示礼物
    /**
     * Height, weight and the other detail values are all kept as text; no method in this class
     * parses or validates them.
     */
    private String detail_height;
    private String detail_love;
    private String detail_mate;
    private String detail_mate_require;
    private String detail_phone;
    private String detail_qq;
    private String detail_sex;
    private String detail_wechat;
    private String detail_weight;
    /**
     * Kept as a String even though isInRoom reads it as an integer. null or an empty string just
     * makes isInRoom return false, but any other text that is not a plain int makes it throw
     * NumberFormatException.
     */
    private String in_room;
    private String video_chat_price;
    private String video_chat_price_text;
    private String noble_level;
    private String constellation;//星座
    private String country;
    private String province;
    private String city;
    /**
     * Unlike most neighbouring lists this one has no initialiser, so getJob_list returns null
     * until a list is set. The single job string in the next field is stored separately and is not
     * taken from this list.
     */
    private ArrayList<Job> job_list;
    private String job;
    /**
     * Created up front, so getAuth returns a usable object by default. setAuth replaces the
     * reference and can also set it to null.
     */
    private Auth auth = new Auth();
    private ArrayList<String> auth_bank_list = new ArrayList<>();
    private User_setting user_setting;
    private long income_next_level_exp;//可用星币升级所需经验
    private long wealth_next_level_exp;//贡献星币升级所需经验
    private int live_next_level;
    private int live_level;
    /**
     * Held as a String while uid is an int, so comparing it with a User's uid needs a conversion
     * first; equals never looks at it.
     */
    private String staff_uid;//运营搭档uid
    private int live_next_level_progress;
    private long live_next_level_need_money;
    private String room_notice;
    private String room_notice_content;
    private String room_cover;
    private String room_background;
    private String room_enter_cover;
    /**
     * Its element type is SimpleUserInfo, unlike live_list_history and near directly below, which
     * hold User objects.
     */
    private ArrayList<SimpleUserInfo> live_list = new ArrayList<>();
    /**
     * Because User.equals compares uid only, contains, indexOf and remove on this list and the
     * other ArrayList<User> fields find an entry by uid even when its other fields differ from the
     * object passed in.
     */
    private ArrayList<User> live_list_history = new ArrayList<>();
    private ArrayList<User> near = new ArrayList<>();
    private int online_count;
    private int state;//行为偏好（0-->未选择，1-->找人聊天，2-->我要开播，3-->先随便看看）
    private int is_black;
    private RoomAnnounce ann;
    private long rmb;//人民币金额
    private int relation_score;//关系值
    private Msg_top_ann msg_top_ann;  //头部广告
    private String last_online_at_text;
    /**
     * These counts are plain ints set apart from dynamic_list, video_list, photo_list and the fav,
     * follow and friend lists. Nothing here keeps a count equal to the size of its list.
     */
    private int dynamic_count;
    private int video_count;
    private int photo_count;
    private int fav_count;
    private int follow_count;
    private int friend_count;
    /**
     * No initialiser, so getSend_gift_log_list returns null until a list is assigned.
     */
    private ArrayList<GiftLogList.GiftLogListBean> send_gift_log_list;
    /**
     * ArrayList does not reject duplicates, so two entries with the same uid can sit side by side
     * in these lists. Only lookups and removal treat them as the same user, and remove drops just
     * the first match.
     */
    private ArrayList<User> invite_list = new ArrayList<>();
    private ArrayList<User> fav_list = new ArrayList<>();//收藏
    private ArrayList<User> follow_list = new ArrayList<>();//关注
    private ArrayList<User> friend_list = new ArrayList<>();//粉丝
    private String background;//上传的个人背景图片
    private String chat_background;
    /**
     * money_exchange_data and pay_config share the PayConfig type but are separate references with
     * separate accessors; setting one leaves the other unchanged.
     */
    private PayConfig money_exchange_data;//支付配置数据
    private PayConfig pay_config;//支付配置数据
    /**
     * Set explicitly to 0, which is also the int default, so this initialiser changes nothing at
     * construction. The same applies to can_stop_live and is_new.
     */
    private int can_lock = 0;//是否能进行锁麦操作 0->不能 1->能
    private int can_stop_live = 0;//是否能关闭直播间 0->不能 1->能
    /**
     * A separate field from is_new_user further down. Each has its own accessors, and setting one
     * never updates the other.
     */
    private int is_new = 0;//是否是新用户，0，老用户；1，新用户
    private String remark_name;//备注名称
    private ArrayList<String> last_pay_list;
    private int dating_time_display;
    private SysConfig sys_config;//系统配置数据
    private int is_show;//私信的是否显示
    private String button_click;//私信的立即领取
    private String button_text;//私信的立即领取
    private String prize_text;//私信的取一封信可获得
    private long score;//幸运值
    private ShowCaptcha show_captcha;  //微信是否需要验证码登录
    /**
     * No initialiser, so getWhite_domain returns null until a set is assigned. The setter stores
     * the caller's set itself, so later changes made to that set show through this object.
     */
    private Set<String> white_domain;  //白域名
    private ZegoData zego_data;  //即构sdk的配置信息
    private String inviter_num;  //邀请的用户
    private String new_notice_count;  //聊天过的系统消息条数
    /**
     * Both exp and the income field below hold numbers as text. This class never parses them, so
     * any caller converting them must handle null and non-numeric content itself.
     */
    private String exp;  //用户经验值
    private String income;  //用户经验值
    /**
     * wealth_level_list and live_level_list use the same LevelModel element type, have no
     * initialiser and stay null until set. Nothing here links them to wealth_level or live_level.
     */
    private List<LevelModel> wealth_level_list;
    private List<LevelModel> live_level_list;
    private List<PayTypeListBean> pay_type_list;
    private SplashAd splash_ad;  //新的启动页的配置信息
    private String lucky_wheel;  //是否显示幸运大转盘
    private String is_police;  //是否显示警务处理专用字段
    private IndexDating index_dating;  //首页信息的约会信息
    private String auth_rest_times;  //可上传银行卡数量
    private String banks_picture;  //银行卡背后图片
    private PetData pet_data;  //是否显示宠物
    private String ward_discountable; //被关注者是否具有优惠资格
    private int can_send_invite; //是否可以被邀请
    /**
     * No initialiser; getRole returns null until a list is assigned, and an empty list is a
     * separate state from null.
     */
    private List<String> role;
    private String squad_name;  //救援团名称
    private String live_push_prefix;
    private String live_push_suffix;
    private String live_play_prefix;
    private String live_play_suffix;
    private String live_audio_suffix;
    private String club_pick;  //是否能点击进入亲密团
    private String pk_level_name;
    private String pk_level_icon;
    private String pk_level_star;
    private String is_stealth;  //是否隐身
    private String club_name;
    private String club_level;
    private String ward_sign_img;
    private String distance_text;  //距离近的text提示
    private String is_in_dating;  //是否在约会直播有值即可(前端处理)
    private String is_in_live;  //是否在直播
    private String is_online;
    private String live_grade_score;  //直播获取的评分
    private String chat_grade_score;  //私聊视频的评分
    private MoneyStat money_stat;  //钱相关的数据
    private String is_show_mass;  //是否显示全民直播波次升级
    private String current_price;
    private List<String> chat_price_desc;  //全民直播波次升级的规则
    /**
     * Nothing in this class looks up current_price in this list or checks it against the entries,
     * so the two are kept consistent only by whoever sets them.
     */
    private List<VideoPrice> chat_price_list;  //全民直播波次升级配置项
    private long beans_rmb;  //魔豆充值人民币
    private String video_noble_price_text;
    private VipInviteUpgrade vip_invite_upgrade;
    private String send_message_tip;
    /**
     * chat_buttom_info and chat_gift_info use the same ChatGiftInfo type but are independent
     * fields with their own getters and setters.
     */
    private ChatGiftInfo chat_buttom_info;  //聊天页底部的提示语
    private ChatGiftInfo chat_gift_info;  //聊天页底部的提示语
    private int message_box_unread;  //消息列表未读数
    private ArrayList<ChatUserCardDynamic> dynamic_chat_card;
    /**
     * The only primitive field in this class with a non-zero initialiser, so an object that never
     * has setHomepage_btn_type called reports 1, not 0.
     */
    private int homepage_btn_type = 1;  // 1:开通会员，2:寻找幸运星，3:首页进入瞬间和约会
    private int real_person_state;
    private ConversationChatList chat_list;  // 首页，进入别人私信

    /**
     * Several accessors here come before the fields they use. Java resolves fields declared
     * anywhere in the class body, so this order has no effect on behaviour.
     */
    public GalaContactInfo getContact_info() {
        return contact_info;
    }

    public void setContact_info(GalaContactInfo contact_info) {
        this.contact_info = contact_info;
    }

    private GalaContactInfo contact_info;

    public ChatGiftInfo getChat_gift_info() {
        return chat_gift_info;
    }

    public void setChat_gift_info(ChatGiftInfo chat_gift_info) {
        this.chat_gift_info = chat_gift_info;
    }

    public int getMessage_box_unread() {
        return message_box_unread;
    }

    public void setMessage_box_unread(int message_box_unread) {
        this.message_box_unread = message_box_unread;
    }

    /**
     * Returns the stored list or null. The field has no initialiser, and unlike getUser_interest
     * this getter never creates one.
     */
    public ArrayList<ChatUserCardDynamic> getDynamic_chat_card() {
        return dynamic_chat_card;
    }

    public int getHomepage_btn_type() {
        return homepage_btn_type;
    }

    public void setHomepage_btn_type(int homepage_btn_type) {
        this.homepage_btn_type = homepage_btn_type;
    }

    public void setDynamic_chat_card(ArrayList<ChatUserCardDynamic> dynamic_chat_card) {
        this.dynamic_chat_card = dynamic_chat_card;
    }

    public int getReal_person_state() {
        return real_person_state;
    }

    public void setReal_person_state(int real_person_state) {
        this.real_person_state = real_person_state;
    }

    public ConversationChatList getChat_list() {
        return chat_list;
    }

    public void setChat_list(ConversationChatList chat_list) {
        this.chat_list = chat_list;
    }

    public int getIs_photo_auth() {
        return is_photo_auth;
    }

    public void setIs_photo_auth(int is_photo_auth) {
        this.is_photo_auth = is_photo_auth;
    }

    /**
     * Kept apart from avatar_auth_status below even though both concern the avatar; nothing in
     * this class keeps the two in step.
     */
    private int is_photo_auth;  //头像是否进行了审核

    public List<LanguageModel> getLanguage_list() {
        return language_list;
    }

    public void setLanguage_list(List<LanguageModel> language_list) {
        this.language_list = language_list;
    }

    private List<LanguageModel> language_list;  //语言信息

    /**
     * Can be null after construction or after setUser_interest(null). Read it through
     * getUser_interest, which replaces null with an empty list, rather than through the field
     * directly.
     */
    private List<UserTag> user_interest;  //用户个性化信息

    /**
     * The only getter in this class that changes state. On the first call with a null field it
     * stores a new empty ArrayList, and every later call returns that same list until the setter
     * replaces it. Callers, getVerifyUserInfo among them, can therefore call size or add on the
     * result without a null check, and items added to the returned list stay in this object.
     */
    public List<UserTag> getUser_interest() {
        if (user_interest == null) {
            user_interest = new ArrayList<>();
        }
        return user_interest;
    }

    /**
     * Accepts null. The next getUser_interest call then puts a fresh empty list in its place.
     */
    public void setUser_interest(List<UserTag> user_interest) {
        this.user_interest = user_interest;
    }

    public int getTo_user_is_video_auth() {
        return to_user_is_video_auth;
    }

    public void setTo_user_is_video_auth(int to_user_is_video_auth) {
        this.to_user_is_video_auth = to_user_is_video_auth;
    }

    private int to_user_is_video_auth;  //被关注的对象是否视频认证

    public int getIs_new_user() {
        return is_new_user;
    }

    public void setIs_new_user(int is_new_user) {
        this.is_new_user = is_new_user;
    }

    /**
     * 是否新用户，0为老用户，1为新用户
     */
    private int is_new_user;

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getCountry_flag() {
        return country_flag;
    }

    public void setCountry_flag(String country_flag) {
        this.country_flag = country_flag;
    }

    /**
     * Reads the country field declared near the top of the class; country_code and country_flag
     * below are separate fields and are not derived from it.
     */
    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }


    private String country_code;  //IP地址国家编号
    private String country_flag;  //IP国旗
    /**
     * No setter is declared for this field, so nothing in this class assigns it. It stays null
     * unless it is filled without a setter, for example when a serialized object is read back.
     */
    private LevelUpgradeRule upgrade_text;  //新星币升级规则信息

    public LevelUpgradeRule getUpgrade_text() {
        return upgrade_text;
    }


    /**
     * Only a getter exists for withdraw_rule. As with upgrade_text, nothing in this class assigns
     * it, so it returns null unless the field is filled another way.
     */
    public List<BeansRules> getWithdraw_rule() {
        return withdraw_rule;
    }

    private List<BeansRules> withdraw_rule;

    /**
     * Like inviter_num and inviter_team_num, this count is text. No method here parses or adds
     * them up, so the total in inviter_team_num is never checked against the other two.
     */
    private String inviter_lv2_num;  //二级邀请人数

    public String getInviter_lv2_num() {
        return inviter_lv2_num;
    }

    public void setInviter_lv2_num(String inviter_lv2_num) {
        this.inviter_lv2_num = inviter_lv2_num;
    }


    public String getInviter_team_num() {
        return inviter_team_num;
    }

    public void setInviter_team_num(String inviter_team_num) {
        this.inviter_team_num = inviter_team_num;
    }

    private String inviter_team_num;  //总邀请人数

    public List<String> getGoods_list() {
        return goods_list;
    }

    public void setGoods_list(List<String> goods_list) {
        this.goods_list = goods_list;
    }

    /**
     * No initialiser, so getGoods_list returns null until a list is assigned. goods_location
     * further down is a separate string and is not derived from this list.
     */
    private List<String> goods_list;  //用户个人装备

    public String getGoods_location() {
        return goods_location;
    }

    public void setGoods_location(String goods_location) {
        this.goods_location = goods_location;
    }

    private String goods_location;

    public String getChat_video_auth_tip() {
        return chat_video_auth_tip;
    }

    public void setChat_video_auth_tip(String chat_video_auth_tip) {
        this.chat_video_auth_tip = chat_video_auth_tip;
    }

    private String chat_video_auth_tip;  //未视频个人认证的提示信息

    public int getIs_video_auth() {
        return is_video_auth;
    }

    public void setIs_video_auth(int is_video_auth) {
        this.is_video_auth = is_video_auth;
    }

    private int is_video_auth;

    public String getAuth_video_filename() {
        return auth_video_filename;
    }

    public void setAuth_video_filename(String auth_video_filename) {
        this.auth_video_filename = auth_video_filename;
    }

    private String auth_video_filename;

    public String getStrike_up_price() {
        return strike_up_price;
    }

    public void setStrike_up_price(String strike_up_price) {
        this.strike_up_price = strike_up_price;
    }

    private String strike_up_price;


    public long getBeans() {
        return beans;
    }

    public void setBeans(long beans) {
        this.beans = beans;
    }

    /**
     * A long like coins, money and rmb. These balances are stored independently, and no method in
     * this class converts one into another or checks them.
     */
    private long beans;  //魔豆

    public String getShow_ticket_notice() {
        return show_ticket_notice;
    }

    public void setShow_ticket_notice(String show_ticket_notice) {
        this.show_ticket_notice = show_ticket_notice;
    }

    private String show_ticket_notice;  //是否显示缘情礼物提示信息

    public List<String> getBulletin_title() {
        return bulletin_title;
    }

    public void setBulletin_title(List<String> bulletin_title) {
        this.bulletin_title = bulletin_title;
    }

    private List<String> bulletin_title;

    public BaiduKey getBaidu_key() {
        return baidu_key;
    }

    public void setBaidu_key(BaiduKey baidu_key) {
        this.baidu_key = baidu_key;
    }

    private BaiduKey baidu_key;

    public List<RoleExt> getUser_role_ext() {
        return user_role_ext;
    }

    public void setUser_role_ext(List<RoleExt> user_role_ext) {
        this.user_role_ext = user_role_ext;
    }

    private List<RoleExt> user_role_ext;

    public String getNoble_level() {
        return noble_level;
    }

    public void setNoble_level(String noble_level) {
        this.noble_level = noble_level;
    }

    public String getVideo_chat_price() {
        return video_chat_price;
    }

    public void setVideo_chat_price(String video_chat_price) {
        this.video_chat_price = video_chat_price;
    }

    public String getVideo_chat_price_text() {
        return video_chat_price_text;
    }

    public void setVideo_chat_price_text(String video_chat_price_text) {
        this.video_chat_price_text = video_chat_price_text;
    }

    public String getIs_join_club() {
        return is_join_club;
    }

    public void setIs_join_club(String is_join_club) {
        this.is_join_club = is_join_club;
    }

    /**
     * A string flag, while many other flags here are ints. Code reading it cannot reuse the
     * integer handling of isInRoom and must deal with null itself.
     */
    private String is_join_club;  //是否加入了亲密团


    public String getFree_vip_url() {
        return free_vip_url;
    }

    public void setFree_vip_url(String free_vip_url) {
        this.free_vip_url = free_vip_url;
    }

    private String free_vip_url;

    public List<GiftEnty> getGift_wall() {
        return gift_wall;
    }

    public void setGift_wall(List<GiftEnty> gift_wall) {
        this.gift_wall = gift_wall;
    }

    private List<GiftEnty> gift_wall;  //用户的礼物墙

    public List<RoomTask> getTask_list() {
        return task_list;
    }

    public void setTask_list(List<RoomTask> task_list) {
        this.task_list = task_list;
    }

    private List<RoomTask> task_list; //任务列表


    public String getNow_rate_text() {
        return now_rate_text;
    }

    public void setNow_rate_text(String now_rate_text) {
        this.now_rate_text = now_rate_text;
    }

    private String now_rate_text;  //个人宣言

    public List<String> getInviter_page_rates() {
        return inviter_page_rates;
    }

    public void setInviter_page_rates(List<String> inviter_page_rates) {
        this.inviter_page_rates = inviter_page_rates;
    }

    private List<String> inviter_page_rates;  //可视化说明

    public String getMy_page_rate_text() {
        return my_page_rate_text;
    }

    public void setMy_page_rate_text(String my_page_rate_text) {
        this.my_page_rate_text = my_page_rate_text;
    }

    private String my_page_rate_text;   //规则说明

    public String getHome_page_tip() {
        return home_page_tip;
    }

    public void setHome_page_tip(String home_page_tip) {
        this.home_page_tip = home_page_tip;
    }

    private String home_page_tip;  //主页底部提示语


    public String getVideo_chat_pric_desc() {
        return video_chat_pric_desc;
    }

    public void setVideo_chat_pric_desc(String video_chat_pric_desc) {
        this.video_chat_pric_desc = video_chat_pric_desc;
    }

    private String video_chat_pric_desc;

    public String getDating_rules() {
        return dating_rules;
    }

    public void setDating_rules(String dating_rules) {
        this.dating_rules = dating_rules;
    }

    private String dating_rules;



    public String getOften_haunted() {
        return often_haunted;
    }

    public void setOften_haunted(String often_haunted) {
        this.often_haunted = often_haunted;
    }

    private String often_haunted;  //标签的词条，美食、还是什么的

    /**
     * Has no lazy fallback, unlike user_interest with the same element type, so getSelect_tag_list
     * can return null and callers must check.
     */
    private List<UserTag> select_tag_list;  //标签

    public List<UserTag> getSelect_tag_list() {
        return select_tag_list;
    }

    public void setSelect_tag_list(List<UserTag> select_tag_list) {
        this.select_tag_list = select_tag_list;
    }



    public List<Question> getQuestion_log_list() {
        return question_log_list;
    }

    public void setQuestion_log_list(List<Question> question_log_list) {
        this.question_log_list = question_log_list;
    }

    public List<Question> getQuestion_list() {
        return question_list;
    }

    public void setQuestion_list(List<Question> question_list) {
        this.question_list = question_list;
    }

    /**
     * question_log_list and question_list are independent and both start null; nothing here copies
     * entries from one to the other.
     */
    private List<Question> question_log_list;

    private List<Question> question_list;

    public String getDetail_often_haunted() {
        return detail_often_haunted;
    }

    public void setDetail_often_haunted(String detail_often_haunted) {
        this.detail_often_haunted = detail_often_haunted;
    }

    private String detail_often_haunted;  //详细经常去的场所

    public ArrayList<Photo> getPublic_photo_list() {
        return public_photo_list;
    }

    public void setPublic_photo_list(ArrayList<Photo> public_photo_list) {
        this.public_photo_list = public_photo_list;
    }

    public ArrayList<Video> getPublic_video_list() {
        return public_video_list;
    }

    public void setPublic_video_list(ArrayList<Video> public_video_list) {
        this.public_video_list = public_video_list;
    }

    public ArrayList<Video> getAuth_video_list() {
        return auth_video_list;
    }

    public void setAuth_video_list(ArrayList<Video> auth_video_list) {
        this.auth_video_list = auth_video_list;
    }

    public String getExcellent_url() {
        return excellent_url;
    }

    public void setExcellent_url(String excellent_url) {
        this.excellent_url = excellent_url;
    }


    public String getOptimiza_avatar_url() {
        return optimiza_avatar_url;
    }

    public void setOptimiza_avatar_url(String optimiza_avatar_url) {
        this.optimiza_avatar_url = optimiza_avatar_url;
    }


    public String getTeach_money_url() {
        return teach_money_url;
    }

    public void setTeach_money_url(String teach_money_url) {
        this.teach_money_url = teach_money_url;
    }

    private String teach_money_url;


    /**
     * public_photo_list, public_video_list and auth_video_list start empty, so their getters are
     * non-null until a setter stores null. They are separate from photo_list and video_list;
     * nothing here copies entries between them.
     */
    private ArrayList<Photo> public_photo_list = new ArrayList<>();  //公开照片列表

    private ArrayList<Video> public_video_list = new ArrayList<>();  //公开视频列表

    private ArrayList<Video> auth_video_list = new ArrayList<>();  //认证视频列表

    private String excellent_url;  //用户当前状态图片

    private String optimiza_avatar_url;  //用户识别率提交

    public int getAvatar_auth_status() {
        return avatar_auth_status;
    }

    public void setAvatar_auth_status(int avatar_auth_status) {
        this.avatar_auth_status = avatar_auth_status;
    }

    public int getIs_excellent() {
        return is_excellent;
    }

    public void setIs_excellent(int is_excellent) {
        this.is_excellent = is_excellent;
    }

    /**
     * Independent of is_photo_auth above. Each has its own setter, and nothing keeps the two
     * consistent.
     */
    private int avatar_auth_status;  //头像是否还在等待审核 0/1

    private int is_excellent;

    /**
     * Two objects are equal exactly when the argument is a User, or a subclass of it, with the
     * same uid; nickname, token and every other field are ignored. Example: a User with uid 42 and
     * nickname A equals a User with uid 42 and nickname B, while an object of any other class
     * never equals a User.
     */
    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false without a separate check. It
        // also accepts subclasses, and the comparison stays symmetric only as long as no subclass
        // overrides equals differently.
        if (o instanceof User) {
            // Reads the other object's uid through getUid, so a subclass that overrides getUid
            // changes what this comparison sees.
            if (uid == ((User) o).getUid()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the uid itself, so objects that are equal under equals always share a hash code, as
     * HashMap and HashSet require. Calling setUid while the object sits in such a collection
     * leaves it under its old hash, and later lookups for the same object can miss it.
     */
    @Override
    public int hashCode() {
        return uid;
    }

    public int getUid() {
        return uid;
    }

    /**
     * Changing the uid also changes which objects this one equals and its hash code; see hashCode
     * for the effect on hashed collections.
     */
    public void setUid(int uid) {
        this.uid = uid;
    }

    private String master_son_rule;

    public String getMaster_son_rule() {
        return master_son_rule;
    }

    public void setMaster_son_rule(String master_son_rule) {
        this.master_son_rule = master_son_rule;
    }

    public List<String> getVip_more_notice() {
        return vip_more_notice;
    }

    public void setVip_more_notice(List<String> vip_more_notice) {
        this.vip_more_notice = vip_more_notice;
    }

    private List<String> vip_more_notice;

    public String getInviter_son_number() {
        return inviter_son_number;
    }

    public void setInviter_son_number(String inviter_son_number) {
        this.inviter_son_number = inviter_son_number;
    }

    private String inviter_son_number;

    public InviterData getInviter_data() {
        return inviter_data;
    }

    public void setInviter_data(InviterData inviter_data) {
        this.inviter_data = inviter_data;
    }

    private InviterData inviter_data;


    public String getInvitation_code() {
        return invitation_code;
    }

    public void setInvitation_code(String invitation_code) {
        this.invitation_code = invitation_code;
    }

    private String invitation_code;


    public InviterPageRate getInviter_page_rate() {
        return inviter_page_rate;
    }

    public void setInviter_page_rate(InviterPageRate inviter_page_rate) {
        this.inviter_page_rate = inviter_page_rate;
    }

    private InviterPageRate inviter_page_rate;  //邀请我的规则

    public List<InviterLog> getInviter_log() {
        return inviter_log;
    }

    public void setInviter_log(List<InviterLog> inviter_log) {
        this.inviter_log = inviter_log;
    }

    private List<InviterLog> inviter_log;

    public String getVip_commission_detail() {
        return vip_commission_detail;
    }

    public void setVip_commission_detail(String vip_commission_detail) {
        this.vip_commission_detail = vip_commission_detail;
    }

    private String vip_commission_detail;

    public InviterUser getTop_inviter() {
        return top_inviter;
    }

    public void setTop_inviter(InviterUser top_inviter) {
        this.top_inviter = top_inviter;
    }

    private InviterUser top_inviter;  //邀请最多的人


    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTls_sign() {
        return tls_sign;
    }

    public void setTls_sign(String tls_sign) {
        this.tls_sign = tls_sign;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public long getCoins() {
        return coins;
    }

    public void setCoins(long coins) {
        this.coins = coins;
    }

    public long getMoney() {
        return money;
    }

    public void setMoney(long money) {
        this.money = money;
    }

    public String getIn_room() {
        return in_room;
    }

    /**
     * Interprets in_room as an integer: true for any non-zero value, false for null, an empty
     * string or 0. For example, "0" gives false, while "17" and "-3" give true. Text that is not a
     * plain decimal int, such as " 5" with a leading space or "abc", or a number outside the int
     * range, throws NumberFormatException instead of returning false.
     */
    public boolean isInRoom() {
        // TextUtils.isEmpty is true for both null and an empty string, and && stops there.
        // parseInt is therefore reached only with a non-empty string and never sees null.
        if (!TextUtils.isEmpty(in_room) && Integer.parseInt(in_room) != 0)
            return true;
        return false;
    }

    public void setIn_room(String in_room) {
        this.in_room = in_room;
    }

    /**
     * Display text kept apart from in_room. isInRoom ignores it, and setting one never updates the
     * other.
     */
    private String in_room_text;

    public String getIn_room_text() {
        return in_room_text;
    }

    public void setIn_room_text(String in_room_text) {
        this.in_room_text = in_room_text;
    }


    public Vip_data getVip_data() {
        return vip_data;
    }

    public void setVip_data(Vip_data vip_data) {
        this.vip_data = vip_data;
    }

    private Vip_data vip_data;


    public Ward_data getWard_data() {
        return ward_data;
    }

    public void setWard_data(Ward_data ward_data) {
        this.ward_data = ward_data;
    }

    private Ward_data ward_data;

    public String getWard_count() {
        return ward_count;
    }

    public void setWard_count(String ward_count) {
        this.ward_count = ward_count;
    }

    public ArrayList<User> getWard_list() {
        return ward_list;
    }

    public void setWard_list(ArrayList<User> ward_list) {
        this.ward_list = ward_list;
    }

    /**
     * ward_count is text and ward_list is a separate list. The count is not taken from the list's
     * size, so the two can differ, and the list starts null because it has no initialiser.
     */
    private String ward_count;
    private ArrayList<User> ward_list;

    public String getTo_ward_count() {
        return to_ward_count;
    }

    public void setTo_ward_count(String to_ward_count) {
        this.to_ward_count = to_ward_count;
    }

    public ArrayList<User> getTo_ward_list() {
        return to_ward_list;
    }

    public void setTo_ward_list(ArrayList<User> to_ward_list) {
        this.to_ward_list = to_ward_list;
    }

    /**
     * Same arrangement as ward_count and ward_list: a text count and a list that starts null, with
     * nothing in this class keeping them in agreement.
     */
    private String to_ward_count;
    private ArrayList<User> to_ward_list;

    public Today_stat getToday_stat() {
        return today_stat;
    }

    public void setToday_stat(Today_stat today_stat) {
        this.today_stat = today_stat;
    }

    private Today_stat today_stat;

    public ArrayList<Vip_level_data> getVip_level_data() {
        return vip_level_data;
    }

    public void setVip_level_data(ArrayList<Vip_level_data> vip_level_data) {
        this.vip_level_data = vip_level_data;
    }

    private ArrayList<Vip_level_data> vip_level_data;

    public ViewNew getView_new() {
        return view_new;
    }

    public void setView_new(ViewNew view_new) {
        this.view_new = view_new;
    }

    private ViewNew view_new;

    public String getView_at_text() {
        return view_at_text;
    }

    public void setView_at_text(String view_at_text) {
        this.view_at_text = view_at_text;
    }

    private String view_at_text;


    public int getWealth_level() {
        return wealth_level;
    }

    public void setWealth_level(int wealth_level) {
        this.wealth_level = wealth_level;
    }

    public int getWealth_next_level_progress() {
        return wealth_next_level_progress;
    }

    public void setWealth_next_level_progress(int wealth_next_level_progress) {
        this.wealth_next_level_progress = wealth_next_level_progress;
    }

    public int getWealth_next_level() {
        return wealth_next_level;
    }

    public void setWealth_next_level(int wealth_next_level) {
        this.wealth_next_level = wealth_next_level;
    }

    public String getWealth_level_percent() {
        return wealth_level_percent;
    }

    public void setWealth_level_percent(String wealth_level_percent) {
        this.wealth_level_percent = wealth_level_percent;
    }

    public long getWealth_next_level_need_coins() {
        return wealth_next_level_need_coins;
    }

    public void setWealth_next_level_need_coins(long wealth_next_level_need_coins) {
        this.wealth_next_level_need_coins = wealth_next_level_need_coins;
    }

    /**
     * These five values are stored exactly as given. No method here computes
     * wealth_next_level_progress or wealth_level_percent from wealth_level or the coin figures, so
     * they stay consistent only if they are set together.
     */
    private int wealth_level;
    private int wealth_next_level_progress;
    private int wealth_next_level;
    /**
     * A String, while wealth_next_level_progress just above is an int. Both are kept as delivered,
     * and neither is converted into the other here.
     */
    private String wealth_level_percent;
    private long wealth_next_level_need_coins;

    /**
     * Returns the list object itself, so adding to or clearing the result changes this User's
     * photos directly. The same holds for every list getter in this class.
     */
    public ArrayList<Photo> getPhoto_list() {
        return photo_list;
    }

    public void setPhoto_list(ArrayList<Photo> photo_list) {
        this.photo_list = photo_list;
    }

    public ArrayList<Video> getVideo_list() {
        return video_list;
    }

    public void setVideo_list(ArrayList<Video> video_list) {
        this.video_list = video_list;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getFile_domain() {
        return file_domain;
    }

    public void setFile_domain(String file_domain) {
        this.file_domain = file_domain;
    }

    public int getBirthday() {
        return birthday;
    }

    public void setBirthday(int birthday) {
        this.birthday = birthday;
    }

    public int getBirthday_type() {
        return birthday_type;
    }

    public void setBirthday_type(int birthday_type) {
        this.birthday_type = birthday_type;
    }

    public void setIs_auth(int is_auth) {
        this.is_auth = is_auth;
    }

    public int getIs_auth() {
        return is_auth;
    }

    public void setIs_fav(int is_fav) {
        this.is_fav = is_fav;
    }

    public int getIs_fav() {
        return is_fav;
    }

    public ArrayList<Tag> getTag_list() {
        return tag_list;
    }

    public void setTag_list(ArrayList<Tag> tag_list) {
        this.tag_list = tag_list;
    }

    public ArrayList<String> getDisplay_contact() {
        return display_contact;
    }

    public void setDisplay_contact(ArrayList<String> display_contact) {
        this.display_contact = display_contact;
    }

    public Contact_gift getQq_gift() {
        return qq_gift;
    }

    public void setQq_gift(Contact_gift qq_gift) {
        this.qq_gift = qq_gift;
    }

    public Contact_gift getWechat_gift() {
        return wechat_gift;
    }

    public void setWechat_gift(Contact_gift wechat_gift) {
        this.wechat_gift = wechat_gift;
    }

    public Contact_gift getPhone_gift() {
        return phone_gift;
    }

    public void setPhone_gift(Contact_gift phone_gift) {
        this.phone_gift = phone_gift;
    }

    public String getDetail_height() {
        return detail_height;
    }

    public void setDetail_height(String detail_height) {
        this.detail_height = detail_height;
    }

    public String getDetail_love() {
        return detail_love;
    }

    public void setDetail_love(String detail_love) {
        this.detail_love = detail_love;
    }

    public String getDetail_mate() {
        return detail_mate;
    }

    public void setDetail_mate(String detail_mate) {
        this.detail_mate = detail_mate;
    }

    public String getDetail_mate_require() {
        return detail_mate_require;
    }

    public void setDetail_mate_require(String detail_mate_require) {
        this.detail_mate_require = detail_mate_require;
    }

    public String getDetail_phone() {
        return detail_phone;
    }

    public void setDetail_phone(String detail_phone) {
        this.detail_phone = detail_phone;
    }

    public String getDetail_qq() {
        return detail_qq;
    }

    public void setDetail_qq(String detail_qq) {
        this.detail_qq = detail_qq;
    }

    public String getDetail_sex() {
        return detail_sex;
    }

    public void setDetail_sex(String detail_sex) {
        this.detail_sex = detail_sex;
    }

    public String getDetail_wechat() {
        return detail_wechat;
    }

    public void setDetail_wechat(String detail_wechat) {
        this.detail_wechat = detail_wechat;
    }

    public String getDetail_weight() {
        return detail_weight;
    }

    public void setDetail_weight(String detail_weight) {
        this.detail_weight = detail_weight;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    public String getConstellation() {
        return constellation;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getProvince() {
        return province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }

    public void setDynamic_list(ArrayList<Dynamic> dynamic_list) {
        this.dynamic_list = dynamic_list;
    }

    public ArrayList<Dynamic> getDynamic_list() {
        return dynamic_list;
    }

    public ArrayList<Job> getJob_list() {
        return job_list;
    }

    public void setJob_list(ArrayList<Job> job_list) {
        this.job_list = job_list;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Returns the live Auth object, so changes made through it affect this User. It is null only
     * after setAuth(null), because the field starts with a new Auth.
     */
    public Auth getAuth() {
        return auth;
    }

    public void setAuth(Auth auth) {
        this.auth = auth;
    }

    public ArrayList<String> getAuth_bank_list() {
        return auth_bank_list;
    }

    public void setAuth_bank_list(ArrayList<String> auth_bank_list) {
        this.auth_bank_list = auth_bank_list;
    }

    public User_setting getUser_setting() {
        return user_setting;
    }

    public void setUser_setting(User_setting user_setting) {
        this.user_setting = user_setting;
    }

    public long getIncome_next_level_exp() {
        return income_next_level_exp;
    }

    public void setIncome_next_level_exp(long income_next_level_exp) {
        this.income_next_level_exp = income_next_level_exp;
    }

    public long getWealth_next_level_exp() {
        return wealth_next_level_exp;
    }

    public void setWealth_next_level_exp(long wealth_next_level_exp) {
        this.wealth_next_level_exp = wealth_next_level_exp;
    }

    public int getLive_next_level() {
        return live_next_level;
    }

    public void setLive_next_level(int live_next_level) {
        this.live_next_level = live_next_level;
    }

    public int getLive_level() {
        return live_level;
    }

    public void setLive_level(int live_level) {
        this.live_level = live_level;
    }

    public String getStaff_uid() {
        return staff_uid;
    }

    public void setStaff_uid(String staff_uid) {
        this.staff_uid = staff_uid;
    }

    public int getLive_next_level_progress() {
        return live_next_level_progress;
    }

    public void setLive_next_level_progress(int live_next_level_progress) {
        this.live_next_level_progress = live_next_level_progress;
    }

    /**
     * A long, while live_next_level and live_next_level_progress above are ints. None of the three
     * is derived from the others here.
     */
    public long getLive_next_level_need_money() {
        return live_next_level_need_money;
    }

    public void setLive_next_level_need_money(long live_next_level_need_money) {
        this.live_next_level_need_money = live_next_level_need_money;
    }

    public String getRoom_notice() {
        return room_notice;
    }

    public void setRoom_notice(String room_notice) {
        this.room_notice = room_notice;
    }

    public String getRoom_notice_content() {
        return room_notice_content;
    }

    public void setRoom_notice_content(String room_notice_content) {
        this.room_notice_content = room_notice_content;
    }

    public String getRoom_cover() {
        return room_cover;
    }

    public void setRoom_cover(String room_cover) {
        this.room_cover = room_cover;
    }

    public String getRoom_background() {
        return room_background;
    }

    public void setRoom_background(String room_background) {
        this.room_background = room_background;
    }

    public String getRoom_enter_cover() {
        return room_enter_cover;
    }

    public void setRoom_enter_cover(String room_enter_cover) {
        this.room_enter_cover = room_enter_cover;
    }

    public ArrayList<SimpleUserInfo> getLive_list() {
        return live_list;
    }

    public void setLive_list(ArrayList<SimpleUserInfo> live_list) {
        this.live_list = live_list;
    }

    public ArrayList<User> getLive_list_history() {
        return live_list_history;
    }

    public void setLive_list_history(ArrayList<User> live_list_history) {
        this.live_list_history = live_list_history;
    }

    /**
     * Starts as an empty list. As with the other ArrayList<User> fields, lookups in it match users
     * by uid.
     */
    public ArrayList<User> getNear() {
        return near;
    }

    public void setNear(ArrayList<User> near) {
        this.near = near;
    }

    public int getOnline_count() {
        return online_count;
    }

    public void setOnline_count(int online_count) {
        this.online_count = online_count;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getIs_black() {
        return is_black;
    }

    public void setIs_black(int is_black) {
        this.is_black = is_black;
    }

    public RoomAnnounce getAnn() {
        return ann;
    }

    public void setAnn(RoomAnnounce ann) {
        this.ann = ann;
    }

    public long getRmb() {
        return rmb;
    }

    public void setRmb(long rmb) {
        this.rmb = rmb;
    }

    /**
     * Declared in the middle of the accessors. Like the other fields without an initialiser, it
     * stays null until setWithdraw_info is called.
     */
    private WithdrawInfo withdraw_info;

    public WithdrawInfo getWithdraw_info() {
        return withdraw_info;
    }

    public void setWithdraw_info(WithdrawInfo withdraw_info) {
        this.withdraw_info = withdraw_info;
    }

    public int getRelation_score() {
        return relation_score;
    }

    public void setRelation_score(int relation_score) {
        this.relation_score = relation_score;
    }

    public Msg_top_ann getMsg_top_ann() {
        return msg_top_ann;
    }

    public void setMsg_top_ann(Msg_top_ann msg_top_ann) {
        this.msg_top_ann = msg_top_ann;
    }

    public String getLast_online_at_text() {
        return last_online_at_text;
    }

    public void setLast_online_at_text(String last_online_at_text) {
        this.last_online_at_text = last_online_at_text;
    }

    public int getDynamic_count() {
        return dynamic_count;
    }

    public void setDynamic_count(int dynamic_count) {
        this.dynamic_count = dynamic_count;
    }

    public int getVideo_count() {
        return video_count;
    }

    public void setVideo_count(int video_count) {
        this.video_count = video_count;
    }

    public int getPhoto_count() {
        return photo_count;
    }

    public void setPhoto_count(int photo_count) {
        this.photo_count = photo_count;
    }

    public int getFav_count() {
        return fav_count;
    }

    public void setFav_count(int fav_count) {
        this.fav_count = fav_count;
    }

    public int getFollow_count() {
        return follow_count;
    }

    public void setFollow_count(int follow_count) {
        this.follow_count = follow_count;
    }

    public int getFriend_count() {
        return friend_count;
    }

    public void setFriend_count(int friend_count) {
        this.friend_count = friend_count;
    }

    public ArrayList<GiftLogList.GiftLogListBean> getSend_gift_log_list() {
        return send_gift_log_list;
    }

    public void setSend_gift_log_list(ArrayList<GiftLogList.GiftLogListBean> send_gift_log_list) {
        this.send_gift_log_list = send_gift_log_list;
    }

    public ArrayList<User> getInvite_list() {
        return invite_list;
    }

    public void setInvite_list(ArrayList<User> invite_list) {
        this.invite_list = invite_list;
    }

    public ArrayList<User> getFav_list() {
        return fav_list;
    }

    public void setFav_list(ArrayList<User> fav_list) {
        this.fav_list = fav_list;
    }

    public ArrayList<User> getFollow_list() {
        return follow_list;
    }

    public void setFollow_list(ArrayList<User> follow_list) {
        this.follow_list = follow_list;
    }

    public ArrayList<User> getFriend_list() {
        return friend_list;
    }

    public void setFriend_list(ArrayList<User> friend_list) {
        this.friend_list = friend_list;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getChat_background() {
        return chat_background;
    }

    public void setChat_background(String chat_background) {
        this.chat_background = chat_background;
    }

    public PayConfig getMoney_exchange_data() {
        return money_exchange_data;
    }

    public void setMoney_exchange_data(PayConfig money_exchange_data) {
        this.money_exchange_data = money_exchange_data;
    }

    public PayConfig getPay_config() {
        return pay_config;
    }

    public void setPay_config(PayConfig pay_config) {
        this.pay_config = pay_config;
    }

    public int getCan_lock() {
        return can_lock;
    }

    public void setCan_lock(int can_lock) {
        this.can_lock = can_lock;
    }

    public int getCan_stop_live() {
        return can_stop_live;
    }

    public void setCan_stop_live(int can_stop_live) {
        this.can_stop_live = can_stop_live;
    }

    public int getIs_new() {
        return is_new;
    }

    public void setIs_new(int is_new) {
        this.is_new = is_new;
    }

    public String getRemark_name() {
        return remark_name;
    }

    public void setRemark_name(String remark_name) {
        this.remark_name = remark_name;
    }

    public ArrayList<String> getLast_pay_list() {
        return last_pay_list;
    }

    public void setLast_pay_list(ArrayList<String> last_pay_list) {
        this.last_pay_list = last_pay_list;
    }

    public int getDating_time_display() {
        return dating_time_display;
    }

    public void setDating_time_display(int dating_time_display) {
        this.dating_time_display = dating_time_display;
    }

    public SysConfig getSys_config() {
        return sys_config;
    }

    public void setSys_config(SysConfig sys_config) {
        this.sys_config = sys_config;
    }

    public int getIs_show() {
        return is_show;
    }

    public void setIs_show(int is_show) {
        this.is_show = is_show;
    }

    public String getButton_click() {
        return button_click;
    }

    public void setButton_click(String button_click) {
        this.button_click = button_click;
    }

    public String getButton_text() {
        return button_text;
    }

    public void setButton_text(String button_text) {
        this.button_text = button_text;
    }

    public String getPrize_text() {
        return prize_text;
    }

    public void setPrize_text(String prize_text) {
        this.prize_text = prize_text;
    }

    public long getScore() {
        return score;
    }

    public void setScore(long score) {
        this.score = score;
    }

    public ShowCaptcha getShow_captcha() {
        return show_captcha;
    }

    public void setShow_captcha(ShowCaptcha show_captcha) {
        this.show_captcha = show_captcha;
    }

    /**
     * Returns the stored set or null. Whether lookups in it are by hash or by order depends on the
     * Set implementation passed to the setter.
     */
    public Set<String> getWhite_domain() {
        return white_domain;
    }

    public void setWhite_domain(Set<String> white_domain) {
        this.white_domain = white_domain;
    }

    public ZegoData getZego_data() {
        return zego_data;
    }

    public void setZego_data(ZegoData zego_data) {
        this.zego_data = zego_data;
    }

    public String getInviter_num() {
        return inviter_num;
    }

    public void setInviter_num(String inviter_num) {
        this.inviter_num = inviter_num;
    }

    public String getNew_notice_count() {
        return new_notice_count;
    }

    public void setNew_notice_count(String new_notice_count) {
        this.new_notice_count = new_notice_count;
    }

    public String getExp() {
        return exp;
    }

    public void setExp(String exp) {
        this.exp = exp;
    }

    public String getIncome() {
        return income;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public List<LevelModel> getWealth_level_list() {
        return wealth_level_list;
    }

    public void setWealth_level_list(List<LevelModel> wealth_level_list) {
        this.wealth_level_list = wealth_level_list;
    }

    public List<LevelModel> getLive_level_list() {
        return live_level_list;
    }

    public void setLive_level_list(List<LevelModel> live_level_list) {
        this.live_level_list = live_level_list;
    }

    public List<PayTypeListBean> getPay_type_list() {
        return pay_type_list;
    }

    public void setPay_type_list(List<PayTypeListBean> pay_type_list) {
        this.pay_type_list = pay_type_list;
    }

    public SplashAd getSplash_ad() {
        return splash_ad;
    }

    public void setSplash_ad(SplashAd splash_ad) {
        this.splash_ad = splash_ad;
    }

    public String getLucky_wheel() {
        return lucky_wheel;
    }

    public void setLucky_wheel(String lucky_wheel) {
        this.lucky_wheel = lucky_wheel;
    }

    public String getIs_police() {
        return is_police;
    }

    public void setIs_police(String is_police) {
        this.is_police = is_police;
    }

    public IndexDating getIndex_dating() {
        return index_dating;
    }

    public void setIndex_dating(IndexDating index_dating) {
        this.index_dating = index_dating;
    }

    public String getAuth_rest_times() {
        return auth_rest_times;
    }

    public void setAuth_rest_times(String auth_rest_times) {
        this.auth_rest_times = auth_rest_times;
    }

    public String getBanks_picture() {
        return banks_picture;
    }

    public void setBanks_picture(String banks_picture) {
        this.banks_picture = banks_picture;
    }

    public PetData getPet_data() {
        return pet_data;
    }

    public void setPet_data(PetData pet_data) {
        this.pet_data = pet_data;
    }

    public String getWard_discountable() {
        return ward_discountable;
    }

    public void setWard_discountable(String ward_discountable) {
        this.ward_discountable = ward_discountable;
    }

    public int getCan_send_invite() {
        return can_send_invite;
    }

    public void setCan_send_invite(int can_send_invite) {
        this.can_send_invite = can_send_invite;
    }

    public List<String> getRole() {
        return role;
    }

    public void setRole(List<String> role) {
        this.role = role;
    }

    public String getSquad_name() {
        return squad_name;
    }

    public void setSquad_name(String squad_name) {
        this.squad_name = squad_name;
    }

    public String getLive_push_prefix() {
        return live_push_prefix;
    }

    public void setLive_push_prefix(String live_push_prefix) {
        this.live_push_prefix = live_push_prefix;
    }

    public String getLive_push_suffix() {
        return live_push_suffix;
    }

    public void setLive_push_suffix(String live_push_suffix) {
        this.live_push_suffix = live_push_suffix;
    }

    public String getLive_play_prefix() {
        return live_play_prefix;
    }

    public void setLive_play_prefix(String live_play_prefix) {
        this.live_play_prefix = live_play_prefix;
    }

    public String getLive_play_suffix() {
        return live_play_suffix;
    }

    public void setLive_play_suffix(String live_play_suffix) {
        this.live_play_suffix = live_play_suffix;
    }

    public String getLive_audio_suffix() {
        return live_audio_suffix;
    }

    public void setLive_audio_suffix(String live_audio_suffix) {
        this.live_audio_suffix = live_audio_suffix;
    }

    public String getClub_pick() {
        return club_pick;
    }

    public void setClub_pick(String club_pick) {
        this.club_pick = club_pick;
    }

    public String getPk_level_name() {
        return pk_level_name;
    }

    public void setPk_level_name(String pk_level_name) {
        this.pk_level_name = pk_level_name;
    }

    public String getPk_level_icon() {
        return pk_level_icon;
    }

    public void setPk_level_icon(String pk_level_icon) {
        this.pk_level_icon = pk_level_icon;
    }

    public String getPk_level_star() {
        return pk_level_star;
    }

    public void setPk_level_star(String pk_level_star) {
        this.pk_level_star = pk_level_star;
    }

    public String getIs_stealth() {
        return is_stealth;
    }

    public void setIs_stealth(String is_stealth) {
        this.is_stealth = is_stealth;
    }

    public String getClub_name() {
        return club_name;
    }

    public void setClub_name(String club_name) {
        this.club_name = club_name;
    }

    public String getClub_level() {
        return club_level;
    }

    public void setClub_level(String club_level) {
        this.club_level = club_level;
    }

    public String getWard_sign_img() {
        return ward_sign_img;
    }

    public void setWard_sign_img(String ward_sign_img) {
        this.ward_sign_img = ward_sign_img;
    }

    public String getDistance_text() {
        return distance_text;
    }

    public void setDistance_text(String distance_text) {
        this.distance_text = distance_text;
    }

    public String getIs_in_dating() {
        return is_in_dating;
    }

    public void setIs_in_dating(String is_in_dating) {
        this.is_in_dating = is_in_dating;
    }

    public String getIs_in_live() {
        return is_in_live;
    }

    public void setIs_in_live(String is_in_live) {
        this.is_in_live = is_in_live;
    }

    public String getIs_online() {
        return is_online;
    }

    public void setIs_online(String is_online) {
        this.is_online = is_online;
    }

    public String getLive_grade_score() {
        return live_grade_score;
    }

    public void setLive_grade_score(String live_grade_score) {
        this.live_grade_score = live_grade_score;
    }

    public String getChat_grade_score() {
        return chat_grade_score;
    }

    public void setChat_grade_score(String chat_grade_score) {
        this.chat_grade_score = chat_grade_score;
    }

    public MoneyStat getMoney_stat() {
        return money_stat;
    }

    public void setMoney_stat(MoneyStat money_stat) {
        this.money_stat = money_stat;
    }

    public String getIs_show_mass() {
        return is_show_mass;
    }

    public void setIs_show_mass(String is_show_mass) {
        this.is_show_mass = is_show_mass;
    }

    /**
     * Returns the stored text as is; it is not looked up in chat_price_list or checked against it.
     */
    public String getCurrent_price() {
        return current_price;
    }

    public void setCurrent_price(String current_price) {
        this.current_price = current_price;
    }

    public List<String> getChat_price_desc() {
        return chat_price_desc;
    }

    public void setChat_price_desc(List<String> chat_price_desc) {
        this.chat_price_desc = chat_price_desc;
    }

    public List<VideoPrice> getChat_price_list() {
        return chat_price_list;
    }

    public void setChat_price_list(List<VideoPrice> chat_price_list) {
        this.chat_price_list = chat_price_list;
    }

    /**
     * A long amount stored on its own; nothing here relates it to beans or rmb.
     */
    public long getBeans_rmb() {
        return beans_rmb;
    }

    public void setBeans_rmb(long beans_rmb) {
        this.beans_rmb = beans_rmb;
    }

    public String getVideo_noble_price_text() {
        return video_noble_price_text;
    }

    public void setVideo_noble_price_text(String video_noble_price_text) {
        this.video_noble_price_text = video_noble_price_text;
    }

    public VipInviteUpgrade getVip_invite_upgrade() {
        return vip_invite_upgrade;
    }

    public void setVip_invite_upgrade(VipInviteUpgrade vip_invite_upgrade) {
        this.vip_invite_upgrade = vip_invite_upgrade;
    }

    public String getSend_message_tip() {
        return send_message_tip;
    }

    public void setSend_message_tip(String send_message_tip) {
        this.send_message_tip = send_message_tip;
    }

    public ChatGiftInfo getChat_buttom_info() {
        return chat_buttom_info;
    }

    public void setChat_buttom_info(ChatGiftInfo chat_buttom_info) {
        this.chat_buttom_info = chat_buttom_info;
    }


    /**
     * Returns the first missing profile item as a code, checking in this order: gender 0 gives 1,
     * gender 1 gives 6, then a missing avatar gives 2, a missing nickname 3, a zero birthday 4 and
     * an empty interest list 5; 0 means every check passed. Example: gender 2, avatar and nickname
     * set, birthday 0 returns 4 without looking at interests. The interest check can store a new
     * empty list in user_interest as a side effect.
     */
    public int getVerifyUserInfo() {
        // gender 0 is the int default. Because it is checked first, an object with nothing filled
        // in returns 1 before any later check runs.
        if (getGender() == 0) {//用户没有选择性别
            return 1;
        } else if (getGender() == 1) {
            return 6;
        } else if (TextUtils.isEmpty(getAvatar())) {//用户没有添加头像
            return 2;
        } else if (TextUtils.isEmpty(getNickname())) {//用户没有添加昵称
            return 3;
        } else if (getBirthday() == 0) {
            return 4;
        } else if (getUser_interest().size() <= 0) {
            return 5;
        } else {
            return 0;
        }
    }
}

/*
 * Plays the lessons of one course plan and reports study time to the server, holding unlearnt
 * lessons back until an identity check passes. onCreate loads the lesson tree over HTTP and stores
 * it in the local database through setData, which then reads the current lesson (entity) back from
 * there; the lesson list, the tab strip and the completion dialogs later replace entity and call
 * playVideo. While a video plays, a one-second Runnable posted on handler refreshes the controls
 * and uploads progress through updateCourseTime every 300 ticks. It also stops playback for a face
 * or liveness check, first after 900 ticks and then every 900 to 1200. MyThread reads the database
 * off the main thread and posts its results to CountDownHandler, which also opens the dialogs.
 * Shared fields such as faceIsSuccess, mCurrentPosition, isFirst and isLimitLearning decide
 * whether playback may start and what each upload carries.
 */
package com.cyvalor.scroedupro.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.cazaea.sweetalert.SweetAlertDialog;
import com.gigamole.library.navigationtabstrip.NavigationTabStrip;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cyvalor.scroedupro.BaseActivity;
import com.cyvalor.scroedupro.MainActivity;
import com.cyvalor.scroedupro.R;
import com.cyvalor.scroedupro.baiduverify.BaiduVerifyListener;
import com.cyvalor.scroedupro.baiduverify.BaiduVerifyUtils;
import com.cyvalor.scroedupro.dialog.FaceRecognitionDialog;
import com.cyvalor.scroedupro.dialog.MyConfirmDialog;
import com.cyvalor.scroedupro.dialog.MyPromptDialog;
import com.cyvalor.scroedupro.dialog.MyPromptQuestionDialog;
import com.cyvalor.scroedupro.entity.CourseInfoEntity;
import com.cyvalor.scroedupro.entity.UnitInfo;
import com.cyvalor.scroedupro.service.DataService;
import com.cyvalor.scroedupro.service.DbService;
import com.cyvalor.scroedupro.util.AppManager;
import com.cyvalor.scroedupro.util.CheckLoginUtil;
import com.cyvalor.scroedupro.util.Constant;
import com.cyvalor.scroedupro.util.DataUtil;
import com.cyvalor.scroedupro.util.HttpUtilsImpl;
import com.cyvalor.scroedupro.util.ScreenListener;
import com.cyvalor.scroedupro.util.Utils;
import com.cyvalor.scroedupro.view.CustomExpandableListView;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;

/**
 * The layout is set through the ContentView annotation, and the views are bound by
 * ViewUtils.inject in onCreate; fields marked ViewInject are null until then.
 */
@ContentView(R.layout.learning_layout)
public class LearningActivity extends BaseActivity implements NavigationTabStrip.OnTabStripSelectedIndexListener, ExpandableListView.OnChildClickListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener {
    /**
     * Tab indexes 0 to 2 double as the what codes of list messages to CountDownHandler, so every
     * what code below must differ from them; TABLE_INDEX_READ only selects the MyThread job and is
     * never sent as a what.
     */
    private final int TABLE_INDEX_TWO = 2;
    private final int TABLE_INDEX_ZERO = 0;
    private final int TABLE_INDEX_ONE = 1;
    private final int TABLE_INDEX_READ = 7;
    private final int FACE_RECOGNTION = 3;//人脸识别
    private final int COMPLETED = 4;//本课程已学完
    private final int COMMIT_SUCCESS = 6;
    private final int CONFIRMED = 5;//答题对话框
    private final int COMMIT_FAIL = -1;
    /**
     * Milliseconds the player controls stay visible after the last touch on the video.
     */
    private static final int SHOW_DELETE_TIME = 4000;
    private static final int SHOW_MSG = 110;
    private static final int HIDE_MSG = 111;
    /**
     * Request code for the camera capture started by takePicture; REQUEST_CODE is the one for the
     * face comparison screen.
     */
    private static final int PHOTO_GRAPH = 121;
    /**
     * Counted in ticks of run, which fire about once a second, so progress is uploaded every 300
     * ticks of play.
     */
    private final int FIXED_UPLOAD_TIME_INTERVAL = 5 * 60; //定时上传进度间隔300s

    /**
     * The lesson being shown and played; it is read from the local database, not taken from the
     * parsed list, so list rows and this object are matched by course id.
     */
    private CourseInfoEntity entity = null;
    /**
     * The same list object the adapter holds; it is only filled or cleared in place, then the
     * adapter is notified.
     */
    private List<UnitInfo> coursesList;
    private MyAdapter adapter;
    /**
     * Used only to post the run tick and a keyboard-hiding Runnable; the callback handles no
     * messages, which go to mHandler instead.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            return false;
        }
    });
    // 每秒执行一次：刷新进度，定时触发身份验证并上传学习进度
    private Runnable run = new Runnable() {
        @Override
        public void run() {
            // Reposts itself before doing any work, so removeCallbacks here and elsewhere cancels
            // this pending repost and stops the tick.
            handler.postDelayed(run, 1000);
            updatePlayTime();
            updateProgress();
            // timeinterval counts ticks since the last identity check or lesson switch, and it
            // drives both the check and the fixed upload.
            timeinterval++;
            // Any loading indicator still shown by showWithStatus is closed once ticks run.
            if (isShowIng()) {
                dismissWithStatus();
            }
            Utils.log("timeinterval=====" + timeinterval, 101);
            // Checks and uploads apply only to an unlearnt lesson whose video_identify is not "0".
            if (entity.getStudy_status() == 0 && !"0".equals(entity.getVideo_identify())) {
                // With intervalTime at 900 the first check comes at tick 900; the next interval is
                // (0..5 + 15) * 60, so 900 to 1200 ticks, counted again from 0.
                if (intervalTime != 0 && timeinterval % intervalTime == 0) {
                    Random random = new Random();
                    intervalTime = (random.nextInt(6) + 15) * 60;
                    timeinterval = 0;
                    // An empty video_identify still resets the counter and draws a new interval
                    // but skips the check.
                    if (!TextUtils.isEmpty(entity.getVideo_identify())) {
                        handler.removeCallbacks(run);
                        playBtn.setImageResource(R.mipmap.play_pic1);
                        if (videoView != null && videoView.isPlaying()) {
                            // The position is read in seconds before stopPlayback, uploaded with
                            // the picture url flag set, then saved locally so the lesson resumes
                            // there.
                            mCurrentPosition = getCuttentPosition() / 1000;
                            updateCourseTime(entity, (int) mCurrentPosition, 0, true);
                            savePosition();
                            videoView.stopPlayback();
                        }
                        // Clearing faceIsSuccess makes onPrepared, the play button and onResume
                        // treat the lesson as unverified until the new check passes.
                        faceIsSuccess = false;
                        mHandler.sendEmptyMessage(FACE_RECOGNTION);
                    }
                }
                // Fires at each multiple of 300 within an interval (300, 600 and so on); a check
                // tick resets the counter to 0 first, so no upload runs on that same tick.
                if (timeinterval != 0 && timeinterval % FIXED_UPLOAD_TIME_INTERVAL == 0
                        && videoView != null && videoView.isPlaying()) {
                    mCurrentPosition = getCuttentPosition() / 1000;
                    updateCourseTime(entity, (int) mCurrentPosition, 0, false);
                    savePosition();
                }
            }
        }
    };
    /**
     * Prompt for a learning limit or a login problem, built by Limit_Learning.
     */
    private MyPromptDialog checkDialog;
    private long timeinterval = 0;
    @ViewInject(R.id.rLeft)
    RelativeLayout rLeft;
    @ViewInject(R.id.playBtn)
    ImageView playBtn;
    @ViewInject(R.id.scpx_nts_top)
    NavigationTabStrip scpx_nts_top;
    @ViewInject(R.id.video_view)
    VideoView videoView;
    @ViewInject(R.id.course_play_header_cousename)
    TextView course_play_header_cousename;
    @ViewInject(R.id.btn_expand)
    ImageView btn_expand;
    @ViewInject(R.id.btn_shrink)
    ImageView btn_shrink;
    @ViewInject(R.id.btn_pause)
    ImageView btn_pause;
    @ViewInject(R.id.media_progress)
    SeekBar media_progress;
    @ViewInject(R.id.media_currentTime)
    TextView media_currentTime;
    @ViewInject(R.id.durtain_text)
    TextView durtain_text;
    @ViewInject(R.id.controller_layout)
    LinearLayout controller_layout;
    @ViewInject(R.id.play_bg)
    ImageView play_bg;
    /**
     * Created in init on the main thread, so its messages, including those sent from MyThread, are
     * handled on the main thread.
     */
    private CountDownHandler mHandler;
    private SweetAlertDialog dialog;
    /**
     * The camera writes its photo here; takePicture reuses the same photo.jpg path each time.
     */
    private File file;
    private boolean faceIsSuccess = false;//人脸识别是否成功
    @ViewInject(R.id.expand_listview)
    private CustomExpandableListView expand_listview;
    private FaceRecognitionDialog faceDialog;
    /**
     * Latest database worker; replaced on each tab change and each next-lesson lookup.
     */
    private MyThread thread;
    private MyPromptQuestionDialog mPromptQuestionDialog;
    private MyConfirmDialog dialog1;
    /**
     * Built once by isExit and reused; releaseAll clears it.
     */
    private MyConfirmDialog mExitDialog;
    private MyPromptDialog mPromptDialog;

    @ViewInject(R.id.title)
    TextView title;
    private String token;
    private String id;
    private String planid;
    private String userid;
    private String courseid;
    private ScreenListener screenListener;

    private int PAGE_INTO_LIVENESS = 232;//进入活体检测页
    /**
     * Ticks until the next identity check; starts at 900 and is drawn again from 900 to 1200 after
     * each check.
     */
    private int intervalTime = 900;
    /**
     * Image url returned by the last passed check; updateCourseTime sends it only on uploads
     * flagged as first.
     */
    private String picurl = "";
    /**
     * Play position in seconds in most paths, though onError stores milliseconds in it. Paths that
     * resume playback raise it to the stored progress of an unlearnt lesson before seeking.
     */
    private long mCurrentPosition = 0;
    private String videourl;
    @ViewInject(R.id.video_layout)
    RelativeLayout video_layout;
    private Bitmap image;
    @ViewInject(R.id.header_layout)
    LinearLayout header_layout;
    @ViewInject(R.id.mycourse_scrollview)
    ScrollView mycourse_scrollview;
    @ViewInject(R.id.learning_layout)
    LinearLayout learning_layout;
    private String uuid;

    /**
     * Expected answer of the arithmetic question built by getQuestion.
     */
    private int randomNumberSum;
    /**
     * When set, the next onPrepared that starts playback sends an upload carrying picurl and then
     * clears it.
     */
    private boolean isFirst = false;
    /**
     * Set when the server answers an upload with code -2; nothing in this class clears it, and
     * from then on unlearnt lessons show LimitStr instead of playing.
     */
    private boolean isLimitLearning = false;
    private String LimitStr = "";

    /**
     * Request code for FaceRecognitonActivity; its result carries faceIsSuccess and picurl.
     */
    private static final int REQUEST_CODE = 101;
    /**
     * Secondary progress passed to setProgressBar on each tick.
     */
    private int mSecProgress = 0;
    /**
     * Toggled by MyClickTask; while set, back leaves full screen instead of asking to exit.
     */
    private boolean fullscreen = false;
    /**
     * Tab last selected; list results for any other tab are dropped, and updateStatyStatus removes
     * finished rows while it is 1.
     */
    private int indexType = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册控件
        ViewUtils.inject(this);
        // The extras identify the plan, the enrolment (id, sent as userplanid), the user and the
        // lesson to open; token authorises the requests.
        planid = getIntent().getStringExtra("planid");
        id = getIntent().getStringExtra("id");
        userid = getIntent().getStringExtra("userid");
        courseid = getIntent().getStringExtra("course_id");
        token = getIntent().getStringExtra("token");
        // init must run before getData, because the response handler fills the adapter and the
        // views set up there.
        init();
        getData(id, token, planid, userid);
    }

    private void init() {
        coursesList = new ArrayList<>();
        expand_listview.setOnChildClickListener(this);
        // The adapter shares coursesList, so later in-place changes only need
        // notifyDataSetChanged.
        adapter = new MyAdapter(this, coursesList);
        expand_listview.setAdapter(adapter);
        expand_listview.setGroupIndicator(null);

        rLeft.setVisibility(View.VISIBLE);
        // This click and the other clicks set below are handled in onClick.
        rLeft.setOnClickListener(this);
        title.setText("视频学习");
        scpx_nts_top.setOnTabStripSelectedIndexListener(this);
        scpx_nts_top.setTabIndex(0);

        mHandler = new CountDownHandler();
        playBtn.setOnClickListener(this);
        btn_expand.setOnClickListener(this);
        btn_shrink.setOnClickListener(this);
        controller_layout.setOnClickListener(this);
        btn_pause.setOnClickListener(this);
        media_progress.setOnSeekBarChangeListener(this);
        media_progress.setOnTouchListener(this);
        // When the screen turns off, the position is saved to the database and the player and tick
        // are stopped; the listener does nothing on screen on or unlock.
        screenListener = new ScreenListener(this);
        screenListener.begin(new ScreenListener.ScreenStateListener() {
            @Override
            public void onScreenOn() {

            }

            @Override
            public void onScreenOff() {
                savePosition();
                try {
                    if (videoView != null) {
                        videoView.suspend();
                    }
                    handler.removeCallbacks(run);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onUserPresent() {

            }
        });
    }

    //获取课程学习数据
    private void getData(String id, String token, String planid, String userid) {
        // Posts the plan, enrolment, user and lesson ids to START_LEARNING with the token; the
        // indicator shown in onstart is closed by setData or on failure.
        List<NameValuePair> list = DataService.studyLearning(id, planid, userid, courseid);
        new HttpUtilsImpl(list).sendPost(Constant.START_LEARNING, token, this, new HttpUtilsImpl.ResponseCallBack() {
            @Override
            protected void onstart() {
                showWithStatus();
            }

            @Override
            protected void response(String result) {
                Boolean isSuccess = DataUtil.checkIsSuccess(result);
                Utils.log("learn result==" + result, 101);
                String msg = DataUtil.getStringData(result, "msg");
                if (isSuccess) {
                    String data = DataUtil.getStringData(result, "data");
                    // Code -2 inside data shows the limit prompt, yet the lessons are still loaded
                    // below, and isLimitLearning is not set here.
                    if (DataUtil.getIntegerData(data, "code") == -2) {
                        Limit_Learning(msg, false);
                    }
                    if (!TextUtils.isEmpty(data)) {
                        //数据存储到数据库
                        setData(data);
                    }
                } else {
                    dismissWithStatus();
                    Utils.showToast(LearningActivity.this, msg, Toast.LENGTH_SHORT);
                }
            }

            @Override
            protected void fail(String msg) {
                super.fail(msg);
                if (!TextUtils.isEmpty(msg)) {
                    Utils.showToast(LearningActivity.this, msg, Toast.LENGTH_SHORT);
                }
                dismissWithStatus();
            }
        });
    }

    private void setData(String data) {
        List<UnitInfo> list = JSONArray.parseArray(DataUtil.getStringData(data, "data_course"), UnitInfo.class);
        // The parsed units are appended to the adapter's list; resetData then rewrites these same
        // objects in place, so the list also gets course ids and non-null lesson lists.
        coursesList.addAll(list);
        //将序列存入数据库
        DbService.saveUnit(this, resetData(userid, coursesList));
        // The current lesson is read back from the database by the intent's course id rather than
        // taken from the parsed list.
        entity = DbService.getCourseInfoEntity(this, courseid, userid);
        course_play_header_cousename.setText(entity.getName());
        expand_listview.expandGroup(0);
        adapter.notifyDataSetChanged();

        videourl = entity.getVideourl();

        // Lessons already learnt, or whose video_identify is "0" or empty, are loaded to play as
        // soon as prepared; only the unlearnt ones among them start the periodic login check.
        if (entity != null && (entity.getStudy_status() == 1 || "0".equals(entity.getVideo_identify()) || "".equals(entity.getVideo_identify()))) {
            initplayer(videourl);
            if (entity.getStudy_status() == 0) {
                //开始滴答
                CheckLoginUtil.getInstance().setContext(this, true, token);
                CheckLoginUtil.getInstance().setCheckCallback(checkCallback);
            }
        } else {
            // A lesson needing a check is loaded but waits: the play button leads to
            // startLearning, and isFirst makes the next onPrepared that starts playback send the
            // first upload with picurl.
            if (entity != null && entity.getStudy_status() == 0) {
                if (videoView != null) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                        handler.removeCallbacks(run);
                    }
                }
                play_bg.setVisibility(View.GONE);
                playBtn.setVisibility(View.VISIBLE);
            }
            //开始滴答
            CheckLoginUtil.getInstance().setContext(this, true, token);
            CheckLoginUtil.getInstance().setCheckCallback(checkCallback);
            initplayer(videourl);
            isFirst = true;
        }

        learning_layout.setVisibility(View.VISIBLE);
        dismissWithStatus();
    }

    private CheckLoginUtil.LoginCheckCallback checkCallback = new CheckLoginUtil.LoginCheckCallback() {
        @Override
        public void callback(boolean isCheckSuccess, String msg) {

            // A false result is ignored; a true one opens the prompt whose button finishes this
            // activity and MainActivity and opens LoginActivity. Nothing is shown once the
            // activity is finishing.
            if (!isCheckSuccess) {
                return;
            } else {
                if (!isFinishing()) {
                    Limit_Learning(msg, true);
                }
            }
        }
    };

    /**
     * 重置原始数据 为本地数据库做准备
     **/
    private List<UnitInfo> resetData(String userid, List<UnitInfo> list) {
        // The same UnitInfo and lesson objects are changed in place and only the lists are new, so
        // a missing lesson list becomes an empty one.
        List<UnitInfo> list1 = new ArrayList<UnitInfo>();
        for (UnitInfo unitInfo : list) {
            // A unit's own id is its course_id.
            unitInfo.setUnitid(unitInfo.getCourse_id());
            unitInfo.setUserid(userid);
            List<CourseInfoEntity> list2 = new ArrayList<>();
            if (unitInfo.getCourseList() != null && unitInfo.getCourseList().size() > 0) {
                for (CourseInfoEntity entity : unitInfo.getCourseList()) {
                    entity.setUserid(userid);
                    // A lesson's server id moves into courseid and id is cleared before saving, so
                    // lookups such as getCourseInfoEntity go by courseid.
                    entity.setCourseid(entity.getId());
                    entity.setId(null);
                    entity.setUnitid(unitInfo.getCourse_id());
                    list2.add(entity);
                }
            }
            unitInfo.setCourseList(list2);
            list1.add(unitInfo);
        }
        return list1;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rLeft:
                isExit();
                break;
            // Until a check passes, play asks for one, or shows the limit message once limited;
            // after a pass it toggles the overlay button through pauseListener.
            case R.id.playBtn:
                if (!faceIsSuccess) {
                    if (!isLimitLearning) {
                        startLearning();
                    } else {
                        Limit_Learning(LimitStr, false);
                    }
                } else {
                    pauseListener();
                }
                break;
            case R.id.btn_expand:
                new MyClickTask().execute("");
                Utils.log("全屏播放", 101);
                break;
            case R.id.btn_shrink:
                new MyClickTask().execute("");
                Utils.log("半屏播放", 101);
                break;
            // The controller button acts like play while an unlearnt lesson is unverified;
            // otherwise it pauses or resumes the video and stops or restarts the tick with it.
            case R.id.btn_pause:
                if (!faceIsSuccess && entity.getStudy_status() == 0) {
                    if (!isLimitLearning) {
                        startLearning();
                    } else {
                        Limit_Learning(LimitStr, false);
                    }
                } else {
                    if (videoView != null) {
                        if (videoView.isPlaying()) {
                            playBtn.setVisibility(View.GONE);
                            videoView.pause();
                            handler.removeCallbacks(run);
                        } else {
                            if (videoView != null) {
                                videoView.start();
                                handler.post(run);
                            }
                        }
                    }
                    setPlayBtn();
                }
                break;
        }
    }

    /**
     * Shows the controls now and restarts the hide delay, so each touch on the video keeps them up
     * for another SHOW_DELETE_TIME milliseconds.
     */
    private void sendShowOrHideMsg() {
        mHandler.sendEmptyMessage(SHOW_MSG);
        mHandler.removeMessages(HIDE_MSG);
        mHandler.sendEmptyMessageDelayed(HIDE_MSG, SHOW_DELETE_TIME);
    }

    private void showOrHidenController(int msg) {
        switch (msg) {
            case SHOW_MSG:
                controller_layout.setVisibility(View.VISIBLE);
                break;
            case HIDE_MSG:
                controller_layout.setVisibility(View.GONE);
                break;

            default:
                controller_layout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The icon follows the actual player state: pause while playing, play otherwise.
     */
    private void setPlayBtn() {
        if (videoView != null && videoView.isPlaying()) {
            btn_pause.setImageResource(R.mipmap.ic_pause_circle_filled_white_24dp);
        } else {
            btn_pause.setImageResource(R.mipmap.biz_video_play);
        }
    }

    //    拍照
    private void takePicture() {
        //创建目录
        String path = Environment.getExternalStorageDirectory() + "/shentong/safety/";
        // The folder and an empty photo.jpg are created on external storage before the SD card
        // check.
        File filedir = new File(path);
        if (!filedir.exists()) {
            filedir.mkdirs();
        }
        file = new File(path, "photo.jpg");
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (Utils.hasSdcard()) {
            Uri uri = Uri.fromFile(file);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(
                        LearningActivity.this,
                        "com.cyvalor.scroedupro.fileprovider",
                        file);
            }
            Intent intent = new Intent();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //添加这一句表示对目标应用临时授权该Uri所代表的文件
            }
            // EXTRA_OUTPUT makes the camera write the full image to the file, and the result
            // returns to onActivityResult under PHOTO_GRAPH.
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.putExtra("autofocus", true); // 自动对焦
            intent.putExtra("fullScreen", false);
            startActivityForResult(intent, PHOTO_GRAPH);
        } else {
            Utils.showToast(this, "设备没有SD卡！", Toast.LENGTH_SHORT);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; a cancelled capture does nothing here. The photo check's
        // answer: a pass lets onResume and onPrepared start playback, with its image url on the
        // next upload; a failure asks again.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            faceIsSuccess = data.getBooleanExtra("faceIsSuccess", false);
            if (faceIsSuccess) {
                picurl = data.getStringExtra("picurl");
            } else {
                dismissWithStatus();
                mHandler.sendEmptyMessage(FACE_RECOGNTION);
            }
        } else if (requestCode == PHOTO_GRAPH && resultCode == RESULT_OK) {
            // After a photo, FaceRecognitonActivity compares it in face mode and answers under
            // REQUEST_CODE; a missing file starts nothing.
            if (file != null && file.exists()) {
                Intent intent = new Intent(LearningActivity.this, FaceRecognitonActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("userid", userid);
                intent.putExtra("filepath", file.getAbsolutePath());
                intent.putExtra("video_identify", "face");
                startActivityForResult(intent, REQUEST_CODE);
            }
        }
    }

    /**
     * 上传课程学习进度
     *
     * @param entity
     * @param progress
     */
    private void updateCourseTime(CourseInfoEntity entity, int progress, int study_state, boolean isFirst) {
        // Headers carry the client type, token and device IP; param carries the ids, the lesson
        // total and the fields computed below.
        HashMap<String, String> header = new HashMap<String, String>();
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("userid", userid);
        param.put("planid", planid);
        param.put("courseid", entity.getCourseid() + "");
        param.put("userplanid", id);
        param.put("alltime", entity.getAlltime() + "");
        // stime is capped: a progress above (stored progress + 15) * 60 sends stored progress * 60
        // instead. For stored 10 the limit is 1500, so 1600 sends "600" while 1200 sends "1200"; a
        // progress of 0 falls back to study_time or "0".
        if (progress > (entity.getStudy_time_progress() + 15) * 60) {
            param.put("stime", (entity.getStudy_time_progress() * 60) + "");
        } else {
            if (progress > 0) {
                param.put("stime", progress + "");
            } else {
                if (entity.getStudy_time() > 0) {
                    param.put("stime", entity.getStudy_time() + "");
                } else {
                    param.put("stime", "0");
                }
            }
        }
        if (study_state == 1) {
            param.put("study_state", "1");
        } else {
            param.put("study_state", "0");
        }

        // error_img is "0" only while no check has passed and video_identify is not "0"; an empty
        // video_identify also counts as needing a check here.
        if (!faceIsSuccess && !"0".equals(entity.getVideo_identify())) {
            param.put("error_img", "0");
        } else {
            param.put("error_img", "1");
        }
        // This isFirst is the parameter, which shadows the field; only calls passing true send
        // picurl.
        if (!isFirst) {
            param.put("picurl", "");
        } else {
            param.put("picurl", picurl);
        }
        // A progress of 0 is sent as a start even when study_state is 1.
        if (progress == 0) {
            param.put("upload_time", "start");//start 视频刚播放
        } else if (study_state == 1) {
            param.put("upload_time", "end");//end 视频播放完成
        } else {
            param.put("upload_time", "random");//random 一般更新
        }

        header.put("studyClient", "app_an");//app_an：安卓 ；app_ios：苹果
        header.put("token", token);
        header.put("studyIp", Utils.GetIpAddress());
        List<NameValuePair> list = DataService.updateCourseTime(param);
        HttpUtilsImpl httpUtils = new HttpUtilsImpl(list);
        Utils.log("upload 参数==" + list.toString(), 101);
        // The callback updates the entity it was given, so a lesson switched away from in
        // onChildClick still gets its own row updated.
        httpUtils.sendPost(Constant.UPLOAD_STUTAS, header, this, new HttpUtilsImpl.ResponseCallBack() {
            @Override
            protected void response(String result) {
                Utils.log("upload result==" + result, 101);
                String msg = DataUtil.getStringData(result, "msg");
                int code = DataUtil.getIntegerData(result, "code");
                // Code 200 on a finished lesson marks it learnt in the database and the list, then
                // a worker finds the next unlearnt lesson and CountDownHandler shows the
                // completion dialog.
                if (code == 200) {
                    if (study_state == 1) {
                        //更新数据库进度
                        entity.setStudy_time_progress(progress);
                        entity.setStudy_status(1);
                        DbService.updateCoursePosition(LearningActivity.this, entity);
                        adapter.updateStatyStatus(entity);
                        if (thread != null && !thread.isInterrupted()) {
                            thread.interrupt();
                        }
                        thread = null;
                        thread = new MyThread(TABLE_INDEX_READ);
                        thread.start();
                    }
                } else if (code == -2) {
                    //更新数据库进度
                    if (study_state == 1) {
                        entity.setStudy_time_progress(progress);
                        entity.setStudy_status(1);
                        DbService.updateCoursePosition(LearningActivity.this, entity);
                        adapter.updateStatyStatus(entity);
                    }
                    // Code -2 means learning is limited: a finished lesson is still marked learnt,
                    // then the flag and message are kept for later clicks and the prompt is shown.
                    // Other codes and failures change nothing.
                    isLimitLearning = true;
                    LimitStr = msg;
                    Limit_Learning(LimitStr, false);
                }
            }

            @Override
            protected void fail(String msg) {

                super.fail(msg);
            }

            @Override
            protected void onstart() {
            }
        });
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // This position in seconds, raised to the stored progress, is what gets uploaded for the
        // lesson being left.
        mCurrentPosition = getCuttentPosition() / 1000;
        if (mCurrentPosition <= entity.getStudy_time_progress()) {
            mCurrentPosition = entity.getStudy_time_progress();
        }
        // The clicked row is re-read from the database by course id, so entity keeps coming from
        // the database.
        CourseInfoEntity entity1 = DbService.getCourseInfoEntity(this, coursesList.get(groupPosition).getCourseList().get(childPosition).getCourseid() + "", userid);

        // Clicking the current lesson changes nothing but still reports the click as handled.
        if (entity != null && entity1 != null && entity1.getCourseid() != entity.getCourseid()) {
            //判断正在学习课程是否为免学或播放
            if (entity.getStudy_status() == 0) {
                //保存本课程的当前进度,如果正在播放
                if (videoView != null && videoView.isPlaying()) {
                    //若当前课程未学完，则将未学完的时间进度上传至服务器
                    updateCourseTime(entity, (int) mCurrentPosition, 0, false);
                    entity.setStudy_time_progress((int) mCurrentPosition);
                    DbService.updateCoursePosition(this, entity);
                }
            }
            // Returning false leaves the click unhandled and the current lesson in place.
            if (isLimitLearning && entity1 != null && entity1.getStudy_status() == 0) {
                Limit_Learning(LimitStr, false);
                return false;
            }
            entity = entity1;
            adapter.notifyDataSetChanged();
            playVideo();
        }
        return true;
    }

    @Override
    public void onStartTabSelected(String title, int index) {

    }

    @Override
    public void onEndTabSelected(String title, int index) {
        // Tabs 0 to 2 load all, unlearnt or learnt units on a worker. Interrupting the old worker
        // does not stop its query; its late result is dropped in CountDownHandler because
        // indexType has moved on.
        this.indexType = index;
        if (index == 0 || index == 1 || index == 2) {
            if (thread != null && !thread.isInterrupted()) {
                thread.interrupt();
            }
            thread = null;
            thread = new MyThread(index);
            thread.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a passed check the cover is shown again, the player resumed and the position
        // raised to the stored progress before seeking; a lesson still waiting for a check is left
        // stopped.
        if (faceIsSuccess) {
            play_bg.setVisibility(View.VISIBLE);
            if (videoView != null) {
                videoView.resume();
            }
            if (entity != null && mCurrentPosition <= entity.getStudy_time_progress()) {
                mCurrentPosition = entity.getStudy_time_progress();
            }
            if (mCurrentPosition > 0) {
                videoView.seekTo((int) (mCurrentPosition * 1000));
            }
        } else {
            //开始学习 播放视频
            if (entity != null && (entity.getStudy_status() == 1 || "0".equals(entity.getVideo_identify()) || "".equals(entity.getVideo_identify()))) {
                if (videoView != null) {
                    videoView.resume();
                }
                if (mCurrentPosition > 0) {
                    videoView.seekTo((int) (mCurrentPosition * 1000));
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving first keeps the database position current before the player is paused.
        savePosition();
        if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.pause();
                handler.removeCallbacks(run);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseAll();
    }

    private void initplayer(String url) {

        // Only sets the source and listeners; playback starts in onPrepared, which decides whether
        // the lesson may play.
        Uri uri = Uri.parse(url);
        videoView.setVideoURI(uri);
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
        // Touches on the video are consumed and only show the controls.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                sendShowOrHideMsg();
                return true;
            }
        });

    }

    //播放获取下一个或者最后一个播放
    private void playVideo() {
        //播放
        if (videoView != null) {
            if (videoView != null && videoView.isPlaying()) {
                videoView.pause();
                handler.removeCallbacks(run);
            }
            // Switching lessons restarts the tick count, so the next check and upload count from
            // the new lesson.
            timeinterval = 0;
            // An unlearnt lesson that needs a check resumes from its stored progress but waits for
            // play and a new check; isFirst makes its first started playback send the upload with
            // picurl.
            if (entity.getStudy_status() == 0 && !"0".equals(entity.getVideo_identify()) && !"".equals(entity.getVideo_identify())) {
                Uri uri = Uri.parse(entity.getVideourl());
                videoView.setVideoURI(uri);
                mCurrentPosition = entity.getStudy_time_progress();
                //未学习课程，需要滴答
                CheckLoginUtil.getInstance().setContext(this, true, token);
                CheckLoginUtil.getInstance().setCheckCallback(checkCallback);
                playBtn.setVisibility(View.VISIBLE);
                playBtn.setImageResource(R.mipmap.play_pic1);
                faceIsSuccess = false;
                isFirst = true;
            } else {
                // Other lessons load at position 0 and play once prepared; onPrepared still raises
                // an unlearnt lesson to its stored progress, so only learnt lessons restart from
                // 0.
                mCurrentPosition = 0;
                //已经学习课程，不需要滴答
                Uri uri = Uri.parse(entity.getVideourl());
                videoView.setVideoURI(uri);
                playBtn.setVisibility(View.GONE);
                play_bg.setVisibility(View.VISIBLE);
            }
        }
        course_play_header_cousename.setText(entity.getName() + "");
    }

    /**
     * Runs on MyThread; status 0 selects unlearnt units and 1 learnt ones, and any other index
     * gives an empty list.
     */
    private List<UnitInfo> getQuest(int index) {
        List<UnitInfo> list = new ArrayList<>();
        switch (index) {
            case 0://全部课程
                list.addAll(DbService.getUnitList(this, userid));
                break;
            case 1://未学课程
                list.addAll(DbService.getUnitListByStudyStatus(this, userid, 0));
                break;
            case 2://已学课程
                list.addAll(DbService.getUnitListByStudyStatus(this, userid, 1));
                break;
            default:
                break;
        }
        return list;
    }

    /**
     * Called from onDestroy: stops the tick, suspends the player, closes the dialogs, drops queued
     * mHandler messages and stops the screen listener and login check, so no tick or queued
     * message runs after destruction.
     */
    public void releaseAll() {
        if (image != null && !image.isRecycled()) {
            image.recycle();
        }
        image = null;
        try {
            if (handler != null) {
                handler.removeCallbacks(run);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (videoView != null) {
            videoView.suspend();
        }
        if (checkDialog != null && checkDialog.isShowing()) {
            checkDialog.dismiss();
        }
        checkDialog = null;
        if (dialog1 != null && dialog1.isShowing()) {
            dialog1.dismiss();
        }
        dialog1 = null;
        if (faceDialog != null && faceDialog.isShowing()) {
            faceDialog.dismiss();
        }
        faceDialog = null;
        if (mPromptQuestionDialog != null && mPromptQuestionDialog.isShowing()) {
            mPromptQuestionDialog.dismiss();
        }
        if (mExitDialog != null && mExitDialog.isShowing()) {
            mExitDialog.dismiss();
        }
        mExitDialog = null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (mPromptDialog != null && mPromptDialog.isShowing()) {
            mPromptDialog.dismiss();
        }
        mHandler.removeCallbacksAndMessages(null);
        if (screenListener != null) {
            screenListener.UnregisterListener();
        }
        CheckLoginUtil.getInstance().stopCheck();


    }

    /**
     * Replaces the adapter's content in place; a null or empty result leaves the list empty.
     */
    private void updateCourseList(List<UnitInfo> list) {
        if (thread != null && !thread.isInterrupted()) {
            thread.interrupt();
        }
        thread = null;
        if (coursesList.size() > 0) {
            coursesList.clear();
        }
        if (list != null && list.size() > 0) {
            coursesList.addAll(list);
            expand_listview.expandGroup(0);
        }
        adapter.notifyDataSetChanged();
    }

    private View.OnClickListener confirmedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // a and b are each 1..9, so the expected sum is 2..18 and never equals -1.
            if (mPromptQuestionDialog.getAnswer() == randomNumberSum && mPromptQuestionDialog.getAnswer() != -1) {
                if (mPromptQuestionDialog != null && mPromptQuestionDialog.isShowing()) {
                    mPromptQuestionDialog.dismiss();
                }
                // The keyboard is hidden in a posted Runnable, which runs after the dialog has
                // been dismissed.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager inputMethodManager = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
                        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }, 0);
                // On a correct answer an unlearnt lesson resumes at least from its stored
                // progress, and both the tick and the playback start.
                if (videoView != null) {
                    if (entity.getStudy_status() == 0) {
                        if (mCurrentPosition <= entity.getStudy_time_progress()) {
                            mCurrentPosition = entity.getStudy_time_progress();
                        }
                        if (mCurrentPosition > 0) {
                            videoView.seekTo((int) (mCurrentPosition * 1000));
                        }
                    }
                    handler.post(run);
                    videoView.start();
                }
                faceIsSuccess = true;
            } else {
                Utils.showToast(LearningActivity.this, "答案不正确!", Toast.LENGTH_SHORT);
            }
        }
    };

    private void getQuestion() {
        int a, b;
        // Math.random() * 9 lies in [0, 9), and the int cast truncates it.
        a = (int) (Math.random() * 9) + 1;
        b = (int) (Math.random() * 9) + 1;
        randomNumberSum = a + b;
        String str = "请回答以下问题：" + a + " " + " + " + " " + b + " " + " = " + " " + "?";
        // confirmedListener compares the typed answer with randomNumberSum.
        mPromptQuestionDialog = new MyPromptQuestionDialog(LearningActivity.this, str, confirmedListener);
        mPromptQuestionDialog.show();
    }

    private SweetAlertDialog.OnSweetClickListener cancelClickListener = new SweetAlertDialog.OnSweetClickListener() {
        @Override
        public void onClick(SweetAlertDialog sweetAlertDialog) {
            // Watch again replays the finished lesson from 0 and restarts the tick.
            if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
                sweetAlertDialog.dismiss();
                videoView.seekTo(0);
                videoView.start();
                handler.post(run);
            }
        }
    };

    /**
     * Shown when a lesson is done and a next one exists; the tick stops first so no check or
     * upload runs while the dialog is up.
     */
    private void complete(final CourseInfoEntity nextEntity) {
        try {
            if (handler != null) {
                handler.removeCallbacks(run);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        dialog.setTitleText("温馨提示");
        dialog.setContentText("该视频播放完了");
        dialog.setCancelText("再看一遍").setCancelClickListener(cancelClickListener);
        dialog.setConfirmText("下一课时").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
                    sweetAlertDialog.dismiss();
                    //学习受限且下一课时未学时,提示受限信息
                    if (isLimitLearning && nextEntity != null && nextEntity.getStudy_status() == 0) {
                        Limit_Learning(LimitStr, false);
                    } else {
                        entity = nextEntity;
                    }
                    // The refresh highlights whatever lesson entity now is; playVideo then loads
                    // it, which under the limit is the same lesson again.
                    adapter.notifyDataSetChanged();
                    playVideo();
                }
            }
        });
        dialog.show();
    }

    /**
     * Same dialog when no unlearnt lesson remains; confirming only closes it.
     */
    private void completeWithoutNext() {
        try {
            if (handler != null) {
                handler.removeCallbacks(run);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        dialog.setTitleText("温馨提示");
        dialog.setContentText("该视频播放完了");
        dialog.setCancelText("再看一遍").setCancelClickListener(cancelClickListener);
        dialog.setConfirmText("确定").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
                    sweetAlertDialog.dismiss();
                }
            }
        });
        dialog.show();
    }


    /**
     * Thread
     */
    class MyThread extends Thread {
        /**
         * Job selector: 0 to 2 load tab lists, TABLE_INDEX_READ looks up the next lesson.
         */
        private int index = 0;

        public MyThread(int index) {
            super();
            this.index = index;
        }

        @Override
        public void run() {
            super.run();
            List<UnitInfo> list = null;
            // obtainMessage ties the message to mHandler, so the result is handled on the main
            // thread.
            Message message = mHandler.obtainMessage();
            switch (index) {
                case TABLE_INDEX_ZERO:
                case TABLE_INDEX_ONE:
                case TABLE_INDEX_TWO:
                    list = getQuest(index);
                    message.what = index;
                    message.obj = list;
                    break;
                case TABLE_INDEX_READ:
                    // The lesson DbService.getCourseInfo returns for this user and status 0; null
                    // means none, and CountDownHandler then shows the dialog without a next
                    // lesson.
                    CourseInfoEntity nextEntity = DbService.getCourseInfo(LearningActivity.this, userid, 0);
                    if (nextEntity != null) {
                        message.obj = nextEntity;
                    } else {
                        message.obj = null;
                    }
                    message.what = COMMIT_SUCCESS;//传递进度,开始执行  播放下一课时
                    break;
                default:
                    break;
            }
            mHandler.sendMessage(message);
        }
    }

    /**
     * 处理多线程请求
     */
    @SuppressWarnings("unchecked")
    class CountDownHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //以下是显示的数据列表
                case TABLE_INDEX_ZERO:
                case TABLE_INDEX_ONE:
                case TABLE_INDEX_TWO:
                    List<UnitInfo> list = (List<UnitInfo>) msg.obj;
                    // A list that arrives after its tab was left is dropped.
                    if (msg.what == indexType) {
                        updateCourseList(list);
                    }
                    break;
                case COMMIT_FAIL:
                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(LearningActivity.this, SweetAlertDialog.WARNING_TYPE);
                    sweetAlertDialog.setTitleText("温馨提示");
                    sweetAlertDialog.setContentText("抱歉，网络错误!");
                    sweetAlertDialog.setConfirmText("确定").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    });
                    sweetAlertDialog.show();
                    break;
                //人脸识别
                case FACE_RECOGNTION:
                    faceRecogntion("为了保证学时有效性,将进行身份验证");
                    break;
                //本课程已学完
                case COMPLETED:
                    // Both texts open the same identity dialog; the text mentions verification
                    // only for an unlearnt lesson that requires a check.
                    String des;
                    if (!"0".equals(entity.getVideo_identify()) && entity.getStudy_status() == 0) {
                        des = "此课程学习完毕，为了保证学时有效性,将进行身份验证";
                    } else {
                        des = "此课程学习完毕";
                    }
                    faceRecogntion(des);
                    break;

                //答题对话框
                case CONFIRMED:
                    getQuestion();
                    break;
                case COMMIT_SUCCESS:
                    // This local shadows the field; it is the next lesson found by MyThread.
                    CourseInfoEntity entity = (CourseInfoEntity) msg.obj;
                    if (entity != null) {
                        complete(entity);
                    } else {
                        completeWithoutNext();
                    }
                    break;
                // Both codes also refresh the pause icon, so the controls show the real player
                // state when they appear.
                case SHOW_MSG:
                case HIDE_MSG:
                    showOrHidenController(msg.what);
                    setPlayBtn();
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    private void submit() {
        // Starts the liveness check with the argument "3"; on success the image url is kept and
        // playback resumes at least from the stored progress with the tick running.
        BaiduVerifyUtils.baiduLiveVerify(this, new BaiduVerifyListener() {
            @Override
            public void onSuccess(String data) {
                faceIsSuccess = true;
                picurl = DataUtil.getStringData(data, "imgUrl");
                Log.e("picurl", "picurl:" + picurl + ",data:" + data);
                if (faceIsSuccess) {
                    if (faceDialog != null && faceDialog.isShowing()) {
                        faceDialog.dismiss();
                    }
                    try {
                        if (entity != null && entity.getStudy_status() == 0) {

                            if (mCurrentPosition <= entity.getStudy_time_progress()) {
                                mCurrentPosition = entity.getStudy_time_progress();
                            }
                            if (mCurrentPosition > 0) {
                                videoView.seekTo((int) (mCurrentPosition * 1000));
                                Utils.log("LearningActivity mCurrentPosition  onPrepared)=====" + mCurrentPosition, 101);
                            }
                        }
                        videoView.start();
                        handler.post(run);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!TextUtils.isEmpty(entity.getVideo_identify())) {
                    mHandler.sendEmptyMessage(FACE_RECOGNTION);
                }
            }

            @Override
            public void onFail(Object o, String message) {
                // Failure keeps the lesson locked and reopens the identity dialog whenever
                // video_identify is non-empty, so the user must retry or cancel.
                faceIsSuccess = false;
                dismissWithStatus();
                Utils.showToast(mContext, message, Toast.LENGTH_SHORT);
                if (faceDialog != null && faceDialog.isShowing()) {
                    faceDialog.dismiss();
                }
                if (!TextUtils.isEmpty(entity.getVideo_identify())) {
                    mHandler.sendEmptyMessage(FACE_RECOGNTION);
                }
            }
        }, "3");
    }


    /**
     * Opens the identity dialog through mHandler when video_identify is set and hides the overlay
     * button; playback itself starts only after a pass.
     */
    private void startLearning() {
        if (!TextUtils.isEmpty(entity.getVideo_identify())) {
            mHandler.sendEmptyMessage(FACE_RECOGNTION);
        }
        if (playBtn.getVisibility() == View.VISIBLE) {
            playBtn.setVisibility(View.GONE);
        }
    }

    /**
     * With the overlay button showing, hides it and starts the player without reposting the tick;
     * otherwise it only shows the button.
     */
    private void pauseListener() {
        if (playBtn.getVisibility() == View.VISIBLE) {
            playBtn.setVisibility(View.GONE);
            if (videoView != null) {
                videoView.start();
            }
        } else {
            playBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        //已学课程只播放，无需上传和滴答
        if (entity != null && entity.getStudy_status() == 0) {
            //提交该课程学习进度
            savePosition();
            // At completion the player position is about the video length; it goes out as an end
            // upload (study_state 1), whose success leads to the next-lesson dialog.
            mCurrentPosition = mp.getCurrentPosition() / 1000;
            updateCourseTime(entity, (int) mCurrentPosition, 1, false);
            CheckLoginUtil.getInstance().stopCheck();
        } else {
            // A lesson already learnt goes straight to the next-lesson lookup without uploading.
            if (thread != null && !thread.isInterrupted()) {
                thread.interrupt();
            }
            thread = null;
            thread = new MyThread(TABLE_INDEX_READ);
            thread.start();
        }
        if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.pause();
            }
        }
        try {
            if (handler != null) {
                handler.removeCallbacks(run);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, final int extra) {
        Utils.log("what===" + what, 101);
        // extra only chooses the log text.
        switch (extra) {
            case -1010:
                Log.e("text", "比特流编码标准或文件符合相关规范,但媒体框架不支持该功能");
                break;
            case -1007:
                Log.e("text", "比特流编码标准或文件不符合相关规范");
                break;
            case -5:
                Log.e("text", "文件或网络相关的IO操作错误");
                break;
            case -110:
                Log.e("text", "操作超时");
                break;
            default:
                Log.e("text", "onError+" + extra);
                break;
        }
        // The player position in milliseconds is compared with the stored progress converted to
        // milliseconds, keeping the larger: stored 120 with the player at 95000 gives 120000, so
        // 120 is uploaded and saved.
        long position = mp.getCurrentPosition();
        mCurrentPosition = entity.getStudy_time_progress() * 1000L;
        mCurrentPosition = position < mCurrentPosition ? mCurrentPosition : position;
        if (entity.getStudy_status() == 0) {
            updateCourseTime(entity, (int) (mCurrentPosition / 1000), 0, false);
        }
        entity.setStudy_time_progress((int) (mCurrentPosition / 1000));
        DbService.updateCoursePosition(this, entity);
        try {
            videoView.stopPlayback();
            handler.removeCallbacks(run);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only one error prompt is shown at a time, and its button calls exit().
        if (mPromptDialog == null || !mPromptDialog.isShowing()) {
            mPromptDialog = new MyPromptDialog(this, "播放出错", "加载失败！请检查网络是否畅通！", errorListener);
            mPromptDialog.show();
        }
        // Returning true reports the error as handled.
        return true;
    }

    private View.OnClickListener errorListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            exit();
        }
    };

    @Override
    public void onPrepared(MediaPlayer mp) {
        play_bg.setVisibility(View.GONE);
        // && binds tighter than ||, so this reads: a check has passed, or the lesson is loaded and
        // is learnt or needs no check. Otherwise the video stays prepared but paused until a check
        // passes.
        if (faceIsSuccess || entity != null && (entity.getStudy_status() == 1 || "0".equals(entity.getVideo_identify()) || "".equals(entity.getVideo_identify()))) {
            if (entity.getStudy_status() == 0 && mCurrentPosition <= entity.getStudy_time_progress()) {
                mCurrentPosition = entity.getStudy_time_progress();
            }
            // Seeks even at 0, so a learnt lesson starts from the beginning.
            if (mCurrentPosition >= 0) {
                videoView.seekTo((int) (mCurrentPosition * 1000));
            }
            playBtn.setVisibility(View.GONE);
            videoView.start();
            // A passed check has already started the tick; prepared again, only one may run.
            handler.removeCallbacks(run);
            handler.post(run);
            // Sends the first upload after loading, carrying picurl, then clears isFirst so later
            // prepares do not repeat it.
            if (entity != null && entity.getStudy_status() == 0 && isFirst) {
                updateCourseTime(entity, (int) mCurrentPosition, 0, true);
                isFirst = false;
            }
        }
    }

    /**
     * Position in milliseconds; does nothing without a player.
     */
    public void seekTo(long mesc) {
        if (videoView != null) {
            videoView.seekTo(mesc);
        }
    }

    /**
     * While paused getDuration gives -1, and -1 ms formats as 00:00 because integer division
     * truncates toward zero.
     */
    private void updatePlayTime() {
        long duration = getDuration();
        long currentPosition = getCuttentPosition();
        media_currentTime.setText(formatPlayTime(currentPosition));
        durtain_text.setText(formatPlayTime(duration));
    }

    private void updateProgress() {
        long duration = getDuration();
        long currentPosition = getCuttentPosition();
        // Percentage played: 30000 ms of 600000 gives 5. With the duration at -1 the value turns
        // negative and setProgressBar clamps it to 0.
        if (duration != 0) {
            setProgressBar(currentPosition * 100 / duration, mSecProgress);
        }

    }

    /**
     * 将毫秒格式化为 mm:ss 播放时间
     */
    private String formatPlayTime(long milliseconds) {
        // Hours count as minutes, so 3725000 ms (1 h 2 min 5 s) shows "62:05".
        String lrcTime = String.format("%02d:%02d", milliseconds / 60000, milliseconds / 1000 % 60);
        return lrcTime;
    }

    /**
     * Both values are clamped to 0..100, the percentage range used here.
     */
    public void setProgressBar(long localProgress, int secondProgress) {
        if (localProgress < 0) {
            localProgress = 0;
        } else if (localProgress > 100) {
            localProgress = 100;
        }
        if (secondProgress < 0) {
            secondProgress = 0;
        } else if (secondProgress > 100) {
            secondProgress = 100;
        }
        media_progress.setProgress((int) localProgress);
        media_progress.setSecondaryProgress(secondProgress);
    }

    public long getDuration() {
        // Returns -1 unless the video is playing, so callers get no length while paused or
        // preparing.
        if (videoView != null && videoView.isPlaying()) {
            return videoView.getDuration();
        }
        return -1;
    }

    public long getCuttentPosition() {
        if (videoView != null) {
            return videoView.getCurrentPosition();
        } else {
            return 0;
        }
    }

    /**
     * 停止播放前保存视频进度
     */
    private void savePosition() {
        // Converts the player position to seconds; an unlearnt lesson never moves back (stored 300
        // with the player at 120 s keeps 300), while a learnt one stores the actual position. The
        // result also stays in mCurrentPosition.
        if (videoView != null && entity != null) {
            mCurrentPosition = getCuttentPosition() / 1000;
            if (entity.getStudy_status() == 0 && mCurrentPosition <= entity.getStudy_time_progress()) {
                mCurrentPosition = entity.getStudy_time_progress();
            }
            entity.setStudy_time_progress((int) (mCurrentPosition));
            DbService.updateCoursePosition(this, entity);
            Utils.log("savepostion============" + entity.toString(), 101);
        }
    }

    class MyListener implements View.OnClickListener {

        /**
         * True when the prompt concerns the login state: the button then finishes this activity
         * and MainActivity and opens LoginActivity; otherwise it only closes the prompt and
         * playback stays paused.
         */
        private boolean isLoginOther = false;

        public MyListener(boolean isLoginOther) {
            this.isLoginOther = isLoginOther;
        }

        @Override
        public void onClick(View v) {
            if (isLoginOther) {
                if (checkDialog != null && checkDialog.isShowing()) {
                    checkDialog.dismiss();
                }
                AppManager.getAppManagerInstance().finishActivity(LearningActivity.class);
                AppManager.getAppManagerInstance().finishActivity(MainActivity.class);
                go2OtherPage(LoginActivity.class);
            } else {
                if (checkDialog != null && checkDialog.isShowing()) {
                    checkDialog.dismiss();
                }
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed; isExit either leaves full screen or asks to confirm.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isExit();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void isExit() {
        if (fullscreen) {
            new MyClickTask().execute("");
        } else {
            if (mExitDialog == null) {
                mExitDialog = new MyConfirmDialog(this, "温馨提示", "尊敬的驾驶员朋友, 您是否要退出视频学习",
                        "取消", "确定", new View.OnClickListener() {

                    public void onClick(View v) {
                        if (mExitDialog != null && mExitDialog.isShowing()) {
                            mExitDialog.dismiss();
                        }
                    }
                }, new View.OnClickListener() {

                    public void onClick(View v) {
                        if (mExitDialog != null && mExitDialog.isShowing()) {
                            mExitDialog.dismiss();
                        }
                        // Confirming uploads the unlearnt lesson's position, raised to its stored
                        // progress, only while it plays; exit() runs in every case.
                        if (entity != null && entity.getStudy_status() == 0) {
                            mCurrentPosition = getCuttentPosition() / 1000;
                            if (mCurrentPosition <= entity.getStudy_time_progress()) {
                                mCurrentPosition = entity.getStudy_time_progress();
                            }
                            //保存本课程的当前进度,如果正在播放
                            if (videoView != null) {
                                if (videoView.isPlaying()) {
                                    //若当前课程未学完，则将未学完的时间进度上传至服务器
                                    updateCourseTime(entity, (int) mCurrentPosition, 0, false);
                                }
                            }
                        }

                        exit();
                    }
                });
            }
            if (mExitDialog != null && !mExitDialog.isShowing()) {
                mExitDialog.show();
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags on a learnt lesson seek: 50 on a 600000 ms video goes to 300000 ms.
        // videoView.getDuration is called directly, not the wrapper that returns -1 while paused.
        if (fromUser) {
            if (entity != null && entity.getStudy_status() == 1) {
                long newposition = progress * videoView.getDuration() / 100;
                seekTo(newposition);
                if (isShowIng()) {
                    dismissWithStatus();
                }
                updatePlayTime();
                updateProgress();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Registered on the seek bar: consuming touches on an unlearnt lesson stops the user from
        // dragging it, while learnt lessons pass touches on to the bar.
        if (entity != null && entity.getStudy_status() == 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //判断当前屏幕方向是否为横屏
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            //设置隐藏控件
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int mScreenWidth = dm.widthPixels;
            int mScreenHeight = dm.heightPixels;
            ViewGroup.LayoutParams lp = video_layout.getLayoutParams();
            lp.width = mScreenWidth;
            lp.height = mScreenHeight;
            video_layout.setLayoutParams(lp);
            ViewGroup.LayoutParams lps = videoView.getLayoutParams();
            lps.width = mScreenWidth;
            lps.height = mScreenHeight;
            videoView.setLayoutParams(lps);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//隐藏状态栏
            header_layout.setVisibility(View.GONE);
            course_play_header_cousename.setVisibility(View.GONE);
            scpx_nts_top.setVisibility(View.GONE);
            mycourse_scrollview.setVisibility(View.GONE);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            //设置可见控件
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int mScreenWidth = dm.widthPixels;
            int mScreenHeight = dm.heightPixels;
            ViewGroup.LayoutParams lp = videoView.getLayoutParams();
            lp.width = mScreenWidth;
            // Portrait gives the video 35% of the display height, for example 672 px of 1920, and
            // restores the hidden views and the expand button.
            lp.height = (int) (mScreenHeight * 0.35);
            videoView.setLayoutParams(lp);
            ViewGroup.LayoutParams lps = video_layout.getLayoutParams();
            lps.width = mScreenWidth;
            lps.height = lp.height;
            video_layout.setLayoutParams(lps);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//显示状态栏
            header_layout.setVisibility(View.VISIBLE);
            course_play_header_cousename.setVisibility(View.VISIBLE);
            scpx_nts_top.setVisibility(View.VISIBLE);
            mycourse_scrollview.setVisibility(View.VISIBLE);
            btn_expand.setVisibility(View.VISIBLE);
            btn_shrink.setVisibility(View.GONE);
        }
    }

    /**
     * Pauses and stops the tick; it does not set isLimitLearning, which only the -2 upload
     * response does.
     */
    private void Limit_Learning(String msg, boolean isLoginOther) {
        //暂停播放
        if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.pause();
            }
        }
        handler.removeCallbacks(run);
        // A prompt still showing stays, unless this one ends the session and replaces it. Each
        // new prompt is built with its own message and button behaviour.
        if (checkDialog != null && checkDialog.isShowing() && isLoginOther) {
            checkDialog.dismiss();
        }
        if (checkDialog == null || !checkDialog.isShowing()) {
            checkDialog = new MyPromptDialog(this, "温馨提示", msg, new MyListener(isLoginOther));
        }
        if (checkDialog != null && !checkDialog.isShowing()) {
            checkDialog.show();
        }

    }

    /**
     * A new dialog is built on every call with the given text, and the previous reference is
     * dropped.
     */
    private void faceRecogntion(String des) {
        if (faceDialog != null) {
            faceDialog = null;
        }
        if (faceDialog == null) {
            faceDialog = new FaceRecognitionDialog(this, des, new View.OnClickListener() {

                public void onClick(View v) {
                    showWithStatus();
                    if (faceDialog != null && faceDialog.isShowing()) {
                        faceDialog.dismiss();
                    }
                    // A video_identify containing "living" starts the liveness check in submit,
                    // while exactly "face" starts the camera path; the loading indicator is shown
                    // first.
                    if (!TextUtils.isEmpty(entity.getVideo_identify()) && entity.getVideo_identify().contains("living")) {
                        //进入活体检测
                        submit();
                    } else if (!TextUtils.isEmpty(entity.getVideo_identify()) && "face".equals(entity.getVideo_identify())) {
//                        扫描人脸识别
                        takePicture();
                    }
                }
            }, new View.OnClickListener() {
                // Cancelling leaves the lesson locked and shows the play button, so the check can
                // be asked for again.
                @Override
                public void onClick(View v) {
                    if (faceDialog != null && faceDialog.isShowing()) {
                        faceDialog.dismiss();
                    }
                    playBtn.setVisibility(View.VISIBLE);
                }
            });
        }
        if (faceDialog != null && !faceDialog.isShowing()) {
            faceDialog.show();
            // Back is swallowed, so the dialog closes only through its buttons.
            faceDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * 切换全屏与窗口播放
     */
    public class MyClickTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Flips fullscreen and requests the matching orientation; onConfigurationChanged then
         * resizes the layout, and the returned label tells onPostExecute which button to show.
         */
        @Override
        protected String doInBackground(String... params) {
            String temp = "";
            if (!fullscreen) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                fullscreen = true;
                temp = "窗口";
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                fullscreen = false;
                temp = "全屏";
            }
            return temp;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // After switching to landscape the shrink button replaces expand; the other label
            // brings expand back.
            if ("窗口".equals(result)) {
                btn_shrink.setImageResource(R.mipmap.biz_video_shrink);
                btn_expand.setVisibility(View.GONE);
                btn_shrink.setVisibility(View.VISIBLE);
            } else {
                btn_expand.setImageResource(R.mipmap.biz_video_expand);
                btn_shrink.setVisibility(View.GONE);
                btn_expand.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * Units are the groups and their lessons the children; the list is the activity's coursesList
     * itself.
     */
    public class MyAdapter extends BaseExpandableListAdapter {
        private Context context;
        private List<UnitInfo> datas = null;

        public MyAdapter(Context context,
                         List<UnitInfo> datas) {
            super();
            this.context = context;
            this.datas = datas;
        }

        @Override
        public int getGroupCount() {
            return datas.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Each unit needs a non-null lesson list, which resetData ensures for the units it
            // prepared.
            return datas.get(groupPosition).getCourseList().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return datas.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return datas.get(groupPosition).getCourseList().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.groupitem_layout, null);
                holder = new ViewHolder();
                holder.jiantou = (ImageView) convertView
                        .findViewById(R.id.jiantou_down);
                holder.textView = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The arrow is set on every bind, since recycled views keep the previous icon.
            if (isExpanded) {
                holder.jiantou.setImageResource(R.mipmap.jiantou_up);
            } else {
                holder.jiantou.setImageResource(R.mipmap.jiantou_down);
            }
            if (!TextUtils.isEmpty(datas.get(groupPosition).getCourse_name())) {
                holder.textView.setText(datas.get(groupPosition).getCourse_name());
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            ViewHolder2 holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_layout, null);
                holder = new ViewHolder2();
                holder.course_name = (TextView) convertView
                        .findViewById(R.id.course_name);
                holder.status = (ImageView) convertView.findViewById(R.id.status);
                holder.course_info = (TextView) convertView
                        .findViewById(R.id.course_info);
                holder.layout_bg = (LinearLayout) convertView.findViewById(R.id.layout_bg);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder2) convertView.getTag();

            }
            final CourseInfoEntity entity = datas.get(groupPosition).getCourseList().get(childPosition);
            if (!TextUtils.isEmpty(entity.getName())) {
                // Two-digit numbering: position 8 shows "09." and position 9 shows "10.".
                if (childPosition < 9) {
                    holder.course_name.setText("0" + (childPosition + 1) + "." + entity.getName());
                } else {
                    holder.course_name.setText(childPosition + 1 + "." + entity.getName());
                }
            }
            // The current lesson's row is highlighted, matched by course id because rows and
            // entity are different objects.
            if (entity.getCourseid() == LearningActivity.this.entity.getCourseid()) {
                holder.course_name.setTextColor(Color.parseColor("#3391e8"));
                holder.layout_bg.setBackgroundColor(Color.parseColor("#FFF6FBFF"));
            } else {
                holder.course_name.setTextColor(Color.parseColor("#333333"));
                holder.layout_bg.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            // Every row shows the same fixed labels followed by the lesson's video_time.
            String str1 = "必修".concat("  |");
            str1 = str1.concat("  1学时").concat("  |");
            str1 = str1.concat("  " + entity.getVideo_time());
            // The status icon marks unlearnt lessons.
            if (entity.getStudy_status() == 1) {
                holder.status.setVisibility(View.GONE);
            } else {
                holder.status.setVisibility(View.VISIBLE);
            }
            holder.course_info.setText(str1);
            return convertView;
        }


        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        class ViewHolder {
            private ImageView jiantou;
            private TextView textView;
        }

        class ViewHolder2 {
            private TextView course_name;
            private ImageView status;
            private TextView course_info;
            private LinearLayout layout_bg;


        }

        /**
         * 更新数据
         */
        public void updateStatyStatus(CourseInfoEntity entity) {
            // Marks each row with the finished lesson's course id as learnt; while the unlearnt
            // tab is shown, that row is removed from the list instead.
            for (int i = 0; i < datas.size(); i++) {
                for (int j = 0; j < datas.get(i).getCourseList().size(); j++) {
                    CourseInfoEntity entity2 = datas.get(i).getCourseList().get(j);
                    if (entity2.getCourseid() == entity.getCourseid()) {
                        entity2.setStudy_status(1);
                    }
                    if (indexType == 1 && entity2.getCourseid() == entity.getCourseid()) {
                        datas.get(i).getCourseList().remove(j);
                    }
                    notifyDataSetChanged();
                }
            }
        }
    }


}

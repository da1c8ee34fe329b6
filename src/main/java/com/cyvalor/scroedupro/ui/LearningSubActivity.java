/*
 * Plays one lesson video of a study plan beside an expandable list of the plan's units and
 * lessons, and uploads study progress. onCreate reads the intent extras, init wires the views, and
 * getData fetches the plan. setData then stores the plan through DbService, loads the current
 * lesson into entity and prepares the VideoView. While video plays, the Runnable run ticks once a
 * second on handler. For unfinished lessons with an identify mode, it stops playback at intervals
 * for a face or liveness check routed through CountDownHandler. faceIsSuccess, set by
 * onActivityResult or an arithmetic question, gates playback, and updateCourseTime sends positions
 * in seconds at start, at checks and at the end.
 */
package com.cyvalor.scroedupro.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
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
import android.widget.VideoView;

import com.alibaba.fastjson.JSONArray;
import com.cazaea.sweetalert.SweetAlertDialog;
import com.gigamole.library.navigationtabstrip.NavigationTabStrip;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.megvii.licensemanager.Manager;
import com.megvii.livenessdetection.LivenessLicenseManager;
import com.megvii.livenesslib.LivenessActivity;
import com.megvii.livenesslib.util.ConUtil;
import com.cyvalor.scroedupro.BaseActivity;
import com.cyvalor.scroedupro.MainActivity;
import com.cyvalor.scroedupro.R;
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
import com.cyvalor.scroedupro.util.Utils;
import com.cyvalor.scroedupro.view.CustomExpandableListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

@ContentView(R.layout.learning_layout_sub)
public class LearningSubActivity extends BaseActivity implements NavigationTabStrip.OnTabStripSelectedIndexListener,ExpandableListView.OnChildClickListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener,
        SeekBar.OnSeekBarChangeListener {

    @ViewInject(R.id.scpx_nts_top)
    NavigationTabStrip scpx_nts_top;
    @ViewInject(R.id.expand_listview)
    CustomExpandableListView expand_listview;
    @ViewInject(R.id.btn_expand)
    private ImageView btn_expand;
    @ViewInject(R.id.btn_pause)
    ImageView btn_pause;
    @ViewInject(R.id.btn_shrink)
    private ImageView btn_shrink;
    /**
     * Adapter over coursesList itself, not a copy: clearing or filling coursesList changes what
     * the list shows once notifyDataSetChanged runs.
     */
    private MyAdapter adapter;
    private List<UnitInfo> coursesList;
    private static final int REQUEST_CODE = 101;
    /**
     * Intent extras read once in onCreate. id goes to the server as userplanid and to
     * FaceRecognitonActivity as id; token is sent with every request.
     */
    private String id;
    private String planid;
    private String userid;
    private String courseid;
    private String token;
    private String type;

    /**
     * Only the latest MyThread is referenced. Its run never checks the interrupt flag, so an
     * interrupted thread still posts its result; stale tab lists are dropped by the indexType test
     * in CountDownHandler.
     */
    private MyThread thread;    //课程列表线程
    private CountDownHandler mHandler;    //界面消息处理

    /**
     * Set in setData from the first loaded lesson; playVideo reads the URL from entity directly
     * instead.
     */
    private String videourl;

    /**
     * Message codes for mHandler. The three tab codes equal the tab indices of scpx_nts_top, so
     * one int serves as tab index, MyThread index, message what and indexType.
     */
    private final int TABLE_INDEX_TWO = 2;
    private final int TABLE_INDEX_ZERO = 0;
    private final int TABLE_INDEX_ONE = 1;

    /**
     * Not a tab: MyThread given this value looks up the next unfinished lesson and replies as
     * COMMIT_SUCCESS instead.
     */
    private final int TABLE_INDEX_READ = 7;

    private final int FACE_RECOGNTION = 3;  //人脸识别

    private final int COMPLETED = 4;  //完成后　人脸识别
    private final int COMMIT_SUCCESS = 6;  //上传完成后提示

    private final int CONFIRMED = 5;    //答题验证

    /**
     * Every code handled by CountDownHandler, SHOW_MSG and HIDE_MSG included, shares one switch,
     * so a new code must differ from all of them.
     */
    private final int COMMIT_FAIL = -1;    //上传进度失败

    /**
     * Lesson now loaded in the player, the one the adapter highlights. It stays null until setData
     * runs and is replaced on a lesson switch; most methods read it unchecked, so they rely on
     * setData having run first.
     */
    private CourseInfoEntity entity = null;

    @ViewInject(R.id.rLeft)
    RelativeLayout rLeft;
    @ViewInject(R.id.title)
    TextView title;

    @ViewInject(R.id.header_layout)
    LinearLayout header_layout;

    @ViewInject(R.id.mycourse_scrollview)
    ScrollView mycourse_scrollview;

    @ViewInject(R.id.durtain_text)
    TextView durtain_text;

    @ViewInject(R.id.video_layout)
    RelativeLayout video_layout;

    @ViewInject(R.id.video_view)
    VideoView videoView;

    @ViewInject(R.id.playBtn)
    ImageView playBtn;
    @ViewInject(R.id.play_bg)
    ImageView play_bg;
    @ViewInject(R.id.course_play_header_layout)
    LinearLayout course_play_header_layout;
    @ViewInject(R.id.course_play_header_cousename)
    TextView course_play_header_cousename;

    @ViewInject(R.id.learning_layout)
    LinearLayout learning_layout;

    @ViewInject(R.id.controller_layout)
    LinearLayout controller_layout;
    @ViewInject(R.id.media_currentTime)
    TextView media_currentTime;
    @ViewInject(R.id.media_progress)
    SeekBar media_progress;

    /**
     * Both counters grow by one per tick of run, so they count seconds of playback; playVideo
     * resets both, and a check resets timeinterval.
     */
    private long timeinterval = 0;    //距上次验证的播放秒数
    private long timeCount = 0;    //总时长

    /**
     * Gates playback of lessons that need a check. Set true by a successful result under
     * REQUEST_CODE or a right answer in confirmedListener; set false when run starts a check, by
     * playVideo for such lessons, and in onCompletion.
     */
    private boolean faceIsSuccess = false;  //人脸识别是否成功

    /**
     * Request code for LivenessActivity; it must differ from REQUEST_CODE and PHOTO_GRAPH because
     * onActivityResult tells results apart by code alone.
     */
    private int PAGE_INTO_LIVENESS = 232;

    /**
     * Seconds of playback between checks, starting at 600 and redrawn by run after each check.
     */
    private int intervalTime = 10 * 60;    //上传进度时间 10分钟

    /**
     * Image address returned by FaceRecognitonActivity, replaced by each REQUEST_CODE result and
     * sent with every progress upload.
     */
    private String picurl = "";

    /**
     * Playback position in seconds in most paths, kept at least the saved progress before seeks
     * and uploads; onError holds milliseconds in it briefly before dividing by 1000.
     */
    private long mCurrentPosition = 0;

    private int mSecProgress = 0;   //第二进度条
    /**
     * Set by savePosition after it stores a position, so a second call before onResume clears it
     * stores nothing.
     */
    private boolean isPuause = false;
    /**
     * Marks that the video ended and a check was requested; the next onCompletion then uploads the
     * end, and onPrepared skips its start upload while it is set.
     */
    private boolean isComplete = false;
    /**
     * Flipped only by MyClickTask; while true, back and rLeft rotate to portrait instead of
     * opening the exit dialog.
     */
    private boolean fullscreen = false;//default is not full screen
    /**
     * Milliseconds the controller stays visible after the last touch on the video.
     */
    private static final int SHOW_DELETE_TIME = 4000;
    private static final int SHOW_MSG = 110;
    private static final int HIDE_MSG = 111;

    /**
     * Tab now selected; a list message whose what differs from it is ignored.
     */
    private int indexType = 0;// 0 全部课程　1 未完成课程　2 完成课程//

    /**
     * 照相
     */

    private static final int PHOTO_GRAPH = 121;

    /**
     * Camera output file prepared by takePicture; onActivityResult passes its path on when the
     * capture returns.
     */
    private File file;
    private Bitmap image;
    /**
     * 人脸识别核心库
     */
    private String uuid;
    /**
     * Delivers the license result from submit's worker thread on the main thread, since this
     * Handler is built on the thread that creates the activity. what 1 means a cached license was
     * found and opens LivenessActivity; what 2 shows a no-license toast.
     */
    private Handler mmHandler = new Handler(new Handler.Callback() {

        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Intent intent = new Intent(LearningSubActivity.this, LivenessActivity.class);
                    startActivityForResult(intent, PAGE_INTO_LIVENESS);
                    break;
                case 2:
                    // 提示未获取权限
                    Utils.showToast(LearningSubActivity.this, "动态识别，没有授权，请联系客服", Toast.LENGTH_SHORT);
                    break;

                default:
                    break;
            }
            return false;
        }
    });

    /**
     * 倒计时开启
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            // The callback handles no message: this handler serves only to schedule run with post
            // and postDelayed on the main thread.
            return false;
        }
    });

    /**
     * Per-second playback tick: refreshes time and seek bar and, for unfinished lessons whose
     * identify mode is not "0", stops playback when a check falls due.
     */
    private Runnable run = new Runnable() {

        @Override
        public void run() {
            // Queued again before the work, so each tick books the next. removeCallbacks(run) ends
            // the chain; a handler.post(run) without a removal first starts a second chain, and
            // both then count.
            handler.postDelayed(run, 1000);
            updatePlayTime();
            updateProgress();

            timeinterval += 1;
            timeCount += 1;
            if (entity.getStudy_status() == 0) {
                if (!"0".equals(entity.getVideo_identify())) {
                    // intervalTime is never 0 from the formula below, so the first test only
                    // guards the modulo. With intervalTime 600 the check fires when timeinterval
                    // reaches 600.
                    if (intervalTime != 0 && (timeinterval % intervalTime) == 0) {
                        // 下次验证间隔：10 到 15 分钟
                        intervalTime = (int) (10 + Math.random() * 6) * 60;
                        // Restarting the count makes the new interval run from this check.
                        timeinterval = 0;

                        // An empty mode still redraws the interval but neither stops playback nor
                        // asks for a check.
                        if (!TextUtils.isEmpty(entity.getVideo_identify())) {
                            // Stopping the tick halts counting and progress refresh while the
                            // check is pending.
                            handler.removeCallbacks(run);
                            playBtn.setImageResource(R.mipmap.play_pic1);
                            if (videoView != null && videoView.isPlaying()) {
                                // The position is read, uploaded and saved before stopPlayback,
                                // which releases the player, so the value is taken while the
                                // player still reports it.
                                mCurrentPosition = getCuttentPosition() / 1000;
                                updateCourseTime(entity, (int) mCurrentPosition, 0);
                                savePosition();
                                videoView.stopPlayback();
                            }
                            // Clearing faceIsSuccess sends the play buttons to startLearning until
                            // a new check passes; the dialog is raised through mHandler.
                            faceIsSuccess = false;
                            mHandler.sendEmptyMessage(FACE_RECOGNTION);
                        }
                    }

                }
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // inject must come before init, which uses the injected views; init must come before
        // getData so coursesList, adapter and mHandler exist when the reply arrives.
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        planid = getIntent().getStringExtra("planid");
        id = getIntent().getStringExtra("id");
        userid = getIntent().getStringExtra("userid");
        courseid = getIntent().getStringExtra("course_id");
        token = getIntent().getStringExtra("token");
        type = getIntent().getStringExtra("type");


        init();
        getData(id, token, planid, userid);
    }

    private void init() {
        coursesList = new ArrayList<>();

        // 创建ExpandableListView
        expand_listview.setOnChildClickListener(this);//设置条目的点击事件
        adapter = new MyAdapter(this, coursesList);
        expand_listview.setAdapter(adapter);
        expand_listview.setGroupIndicator(null);
        rLeft.setVisibility(View.VISIBLE);
        rLeft.setOnClickListener(this);
        // type "1" switches the title and shows the lesson name header; other values keep the
        // layout defaults.
        if (!TextUtils.isEmpty(type) && "1".equals(type)) {
            title.setText("视频学习");
            course_play_header_layout.setVisibility(View.VISIBLE);
        }
        scpx_nts_top.setOnTabStripSelectedIndexListener(this);
        // Starts on tab 0, matching the initial indexType of 0.
        scpx_nts_top.setTabIndex(0);

        // Created on the main thread, so list replies, checks and controller messages all run
        // there; it must exist before run or MyThread post to it.
        mHandler = new CountDownHandler();

        playBtn.setOnClickListener(this);
        btn_expand.setOnClickListener(this);
        btn_shrink.setOnClickListener(this);
        // controller_layout and btn_pause go to onClick too; a click on the bar itself matches no
        // case in the switch there.
        controller_layout.setOnClickListener(this);
        btn_pause.setOnClickListener(this);


    }

    private void getData(String id, String token, String planid, String userid) {

        // courseid is taken from the field, not a parameter. The progress overlay shown in onstart
        // is hidden on every path: by setData on success, here on a failed code or a transport
        // failure.
        List<NameValuePair> list = DataService.studyLearning(id, planid, userid, courseid);
        new HttpUtilsImpl(list).sendPost(Constant.START_LEARNING, token, this, new HttpUtilsImpl.ResponseCallBack() {
            @Override
            protected void onstart() {
                showWithStatus();
            }

            @Override
            protected void response(String result) {
                Utils.log("LearnActivity result===" + result, 101);
                Boolean bool = DataUtil.checkIsSuccess(result);
                if (bool) {
                    String data = DataUtil.getStringData(result, "data");
                    setData(data);
                } else {
                    dismissWithStatus();
                }
            }

            @Override
            protected void fail(String errorInfo) {
                super.fail(errorInfo);
                dismissWithStatus();
            }
        });
    }

    /**
     * @param data
     */
    private void setData(String data) {
        // Expects data to hold a data_course JSON array of units, each with its lessons.
        String dataCourese = DataUtil.getStringData(data, "data_course");
        List<UnitInfo> list = JSONArray.parseArray(dataCourese, UnitInfo.class);
        coursesList.addAll(list);
        // resetData rewrites the same objects coursesList holds, so the list and the stored rows
        // share the rewritten ids.
        DbService.saveUnit(this, resetData(userid, coursesList));
        // The current lesson is read back through DbService by courseid and userid rather than
        // picked from coursesList.
        entity = DbService.getCourseInfoEntity(this, courseid, userid);
        course_play_header_cousename.setText(entity.getName());
        expand_listview.expandGroup(0);//展开默认第一组
        adapter.notifyDataSetChanged();

        videourl = entity.getVideourl();
        // A finished lesson, or one with mode "0" or empty, is prepared and plays once onPrepared
        // runs. An unfinished lesson with a mode shows playBtn and is prepared, but onPrepared
        // returns without starting until a check passes. Any other status with a mode is prepared
        // with login checks on and likewise waits.
        if (entity != null && (entity.getStudy_status() == 1 || "0".equals(entity.getVideo_identify()) || "".equals(entity.getVideo_identify()))) {
            initplayer(videourl);
            if(entity.getStudy_status()==0){
                // Login checks run only for unfinished lessons here; checkCallback pauses playback
                // and shows a prompt when a check reports.
                CheckLoginUtil.getInstance().setContext(this, true, token);
                CheckLoginUtil.getInstance().setCheckCallback(checkCallback);
            }
        } else if (entity != null && entity.getStudy_status() == 0) {
            if (videoView != null && videoView.isPlaying()) {
                videoView.pause();
                handler.removeCallbacks(run);
            }
            play_bg.setVisibility(View.GONE);
            playBtn.setVisibility(View.VISIBLE);
            CheckLoginUtil.getInstance().setContext(this, true, token);
            CheckLoginUtil.getInstance().setCheckCallback(checkCallback);

            initplayer(videourl);
        } else {
            CheckLoginUtil.getInstance().setContext(this, true, token);
            CheckLoginUtil.getInstance().setCheckCallback(checkCallback);
            initplayer(videourl);
        }
        learning_layout.setVisibility(View.VISIBLE);
        dismissWithStatus();

    }

    /**
     * Rewrites each unit and lesson in place for local storage and returns the same objects in a
     * new list. The unit's course_id becomes unitid on the unit and its lessons; each lesson's id
     * moves to courseid and id is cleared. A null or empty lesson list becomes an empty list,
     * which MyAdapter's getChildrenCount relies on.
     */
    private List<UnitInfo> resetData(String userid, List<UnitInfo> unitInfos) {
        List<UnitInfo> list = new ArrayList<>();
        for (UnitInfo info : unitInfos) {
            info.setUnitid(info.getCourse_id());
            info.setUserid(userid);
            List<CourseInfoEntity> list1 = new ArrayList<>();
            if (info.getCourseList() != null && info.getCourseList().size() > 0) {
                for (CourseInfoEntity entity : info.getCourseList()) {
                    entity.setUserid(userid);
                    entity.setCourseid(entity.getId());
                    entity.setId(null);
                    entity.setUnitid(info.getCourse_id());
                    list1.add(entity);
                }
            }
            info.setCourseList(list1);
            list.add(info);
        }
        return list;
    }

    @Override
    public void onClick(View view) {
        // BaseActivity sees the click first; the switch then handles this screen's views.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.rLeft:
                isExit();
                break;
            // Both buttons toggle orientation through MyClickTask, which flips fullscreen and
            // swaps which button is visible.
            case R.id.btn_expand:
                new MyClickTask().execute("");
                Utils.log("全屏播放",101);
                break;
            case R.id.btn_shrink:
                new MyClickTask().execute("");
                Utils.log("半屏播放",101);
                break;
            case R.id.btn_pause:
                //播放暂停
                if (!faceIsSuccess) {
                    if (entity.getStudy_status() == 0) {
                        startLearning();
                        return;
                    }
                }

                if (videoView != null && videoView.isPlaying()) {
                    // Pausing stops the tick so neither the time display nor the check counter
                    // advances while paused.
                    playBtn.setVisibility(View.GONE);
                    videoView.pause();
                    handler.removeCallbacks(run);
                } else {
                    if (videoView != null) {
                        videoView.start();
                        handler.post(run);
                    }
                }
                // Redrawn after the toggle so the icon follows isPlaying.
                setPlayBtn();
                break;
            case R.id.playBtn:
                // The overlay button starts a check while unverified, for finished lessons too;
                // once verified it toggles its own visibility through pauseListener.
                if (!faceIsSuccess) {
                    startLearning();
                } else {
                    pauseListener();
                }
                break;
        }
    }

    /**
     * Shows the controller and restarts its hide timer: touches at 0 and 3000 ms hide it at 7000
     * ms, because each call removes the pending HIDE_MSG before queuing a new one.
     */
    private void sendShowOrHideMsg() {
        mHandler.sendEmptyMessage(SHOW_MSG);
        mHandler.removeMessages(HIDE_MSG);
        mHandler.sendEmptyMessageDelayed(HIDE_MSG, SHOW_DELETE_TIME);
    }

    /**
     * Any type other than SHOW_MSG hides the controller.
     */
    private void showOrHidenController(int type) {
        if (type == SHOW_MSG) {
            controller_layout.setVisibility(View.VISIBLE);
        } else {
            controller_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Reads isPlaying at call time, so callers invoke it after start or pause.
     */
    private void setPlayBtn() {
        if (videoView != null && videoView.isPlaying()) {
            btn_pause.setImageResource(R.mipmap.ic_pause_circle_filled_white_24dp);
        } else {
            btn_pause.setImageResource(R.mipmap.biz_video_play);
        }
    }

    private void takePicture() {

        // The directory and file are created before the storage check, and the same photo.jpg is
        // reused, so each capture replaces the last one.
        String path = Environment
                .getExternalStorageDirectory() + "/" + "shentong/safety/";
        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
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
            Uri imageUri = Uri.fromFile(file);
            // From Android N a file URI may not leave the app, so a FileProvider content URI with
            // a read grant is sent instead; the authority must match a provider declared for this
            // app.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                imageUri = FileProvider.getUriForFile(this, "com.cyvalor.scroedupro.fileprovider", file);
            }
            Intent intent = new Intent();

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

            //指定存储路径，这样就可以保存原图了
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            intent.putExtra("autofocus", true); // 自动对焦
            intent.putExtra("fullScreen", false); // 全屏

            // The result returns to onActivityResult under PHOTO_GRAPH, which hands the file to
            // FaceRecognitonActivity.
            startActivityForResult(intent, PHOTO_GRAPH);
        } else {
            Utils.showToast(LearningSubActivity.this, "设备没有SD卡！", Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs before onResume, so a check that succeeds here lets onResume resume the video with
        // faceIsSuccess already true.
        super.onActivityResult(requestCode, resultCode, data);
        // Verdict from FaceRecognitonActivity, reached after either a photo or a liveness run.
        // Success only closes the dialog; failure raises the check again.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            faceIsSuccess = data.getBooleanExtra("faceIsSuccess", false);
            picurl = data.getStringExtra("picurl");
            if (faceIsSuccess) {
                if (faceDialog != null && faceDialog.isShowing()) {
                    faceDialog.dismiss();
                }

            } else {
                if(!TextUtils.isEmpty(entity.getVideo_identify())){
                    mHandler.sendEmptyMessage(FACE_RECOGNTION);
                }
            }
        } else if (requestCode == PHOTO_GRAPH && resultCode == Activity.RESULT_OK) {
            // A successful capture is sent for comparison as mode "face"; its verdict comes back
            // under REQUEST_CODE.
            if (file != null && file.exists()) {
                Intent intent = new Intent(LearningSubActivity.this, FaceRecognitonActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("userid", userid);
                intent.putExtra("filepath", file.getAbsolutePath());
                intent.putExtra("video_identify", "face");
                startActivityForResult(intent, REQUEST_CODE);
            }
        } else if (requestCode == PAGE_INTO_LIVENESS && resultCode == Activity.RESULT_OK) {
            // result is JSON: resultcode "1" means the liveness run passed, and filepath holds a
            // nested JSON object whose imageenv, imagebest and delta are forwarded as mode
            // "living".
            String result = data.getStringExtra("result");
            String resultcode = DataUtil.getStringData(result, "resultcode");
            if (!TextUtils.isEmpty(resultcode) && resultcode.equals("1")) {
                if (faceDialog != null && faceDialog.isShowing()) {
                    faceDialog.dismiss();
                }
                String filepath = DataUtil.getStringData(result, "filepath");
                String imageenv = DataUtil.getStringData(filepath, "imageenv");
                String imagebest = DataUtil.getStringData(filepath, "imagebest");
                String delta = DataUtil.getStringData(filepath, "delta");
                Intent intent = new Intent(LearningSubActivity.this, FaceRecognitonActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("userid", userid);
                intent.putExtra("image_env", imageenv);
                intent.putExtra("imagebest", imagebest);
                intent.putExtra("delta", delta);
                intent.putExtra("token", token);
                intent.putExtra("video_identify", "living");
                startActivityForResult(intent, REQUEST_CODE);
            } else {
                // A failed liveness run closes the old dialog and, when a mode is set, opens a
                // fresh one.
                if (faceDialog != null && faceDialog.isShowing()) {
                    faceDialog.dismiss();
                }
                if(!TextUtils.isEmpty(entity.getVideo_identify())){
                    mHandler.sendEmptyMessage(FACE_RECOGNTION);
                }
                Utils.showToast(this, "抱歉，动态识别失败，请重新识别", 200);
            }
        } else {
            // Every other outcome, a cancelled camera, liveness or verification screen included,
            // raises the check again whenever a mode is set, so backing out of a screen does not
            // skip the check.
            if(!TextUtils.isEmpty(entity.getVideo_identify())){
                mHandler.sendEmptyMessage(FACE_RECOGNTION);
            }
        }
    }

    /**
     * 提交学习进度
     */

    private void updateCourseTime(final CourseInfoEntity entity, final int progress, final int study_state) {
        // progress is in seconds; study_state 1 marks the lesson finished, and anything else is
        // sent as 0.
        HashMap<String, String> headerMap = new HashMap<>();
        final HashMap<String, String> params = new HashMap<>();
        params.put("userid", userid);
        params.put("planid", planid);
        params.put("courseid", "" + entity.getCourseid());
        params.put("userplanid", id);
        params.put("alltime", "" + entity.getAlltime());
        params.put("stime", "" + progress);
        if (study_state == 1) {
            params.put("study_state", "1");
        } else {
            params.put("study_state", "" + 0);
        }

        // error_img is "1" when the check passed or the mode is "0", else "0": mode "face" with
        // faceIsSuccess false sends "0".
        if (!faceIsSuccess) {
            if ("0".equals(entity.getVideo_identify())) {
                params.put("error_img", "1");//验证成功
            } else {
                params.put("error_img", "0");//验证失败
            }
        } else {
            params.put("error_img", "1");//验证成功
        }


        params.put("picurl", picurl);

        // The first match wins: progress 0 sends "start" even with study_state 1; otherwise
        // study_state 1 sends "end", and anything else "random".
        if (progress == 0) {
            params.put("upload_time", "start");//上传启动
        } else if (study_state == 1) {
            params.put("upload_time", "end");//上传结束
        } else {
            params.put("upload_time", "random");
        }
        // studyClient, token and the device IP travel as headers, the rest as form fields.
        headerMap.put("studyClient", "app_an");
        headerMap.put("token", token);
        headerMap.put("studyIp", Utils.GetIpAddress());

        List<NameValuePair> list = DataService.updateCourseTime(params);
        new HttpUtilsImpl(list).sendPost(Constant.UPLOAD_STUTAS, headerMap, this, new HttpUtilsImpl.ResponseCallBack() {
            @Override
            protected void response(String result) {
                Utils.log("upload result==" + result, 101);
                String msg = DataUtil.getStringData(result, "msg");
                int code = DataUtil.getIntegerData(result, "code");
                // Only a code 200 for a finished upload marks the lesson done locally and in the
                // adapter, then starts MyThread with TABLE_INDEX_READ to offer the next unfinished
                // lesson. Code -2 pauses and shows the server's msg with a button that leaves the
                // screen; other codes and transport failures change nothing.
                if (code == 200) {
                    if (study_state == 1) {//学习结束
                        entity.setStudy_time_progress(progress);
                        entity.setStudy_status(1);
                        DbService.updateCoursePosition(LearningSubActivity.this, entity);
                        adapter.updateStatyStatus(entity);
                        if (thread != null && !thread.isInterrupted()) {
                            thread.interrupt();
                        }
                        thread = null;
                        thread = new MyThread(TABLE_INDEX_READ);
                        thread.start();
                    }
                } else if (code == -2) {//提示框
                    if (videoView != null && videoView.isPlaying()) {
                        videoView.pause();
                    }
                    dialog1 = new MyConfirmDialog(LearningSubActivity.this, "温馨提示", msg, "确定", new View.OnClickListener() {
                        // exit() comes from BaseActivity; the button closes the dialog and then
                        // leaves this screen.
                        @Override
                        public void onClick(View view) {
                            if (dialog1 != null && dialog1.isShowing()) {
                                dialog1.dismiss();
                            }
                            exit();
                        }
                    });
                    dialog1.show();
                }
            }

            @Override
            protected void fail(String errorInfo) {
                super.fail(errorInfo);
            }

            @Override
            protected void onstart() {
            }
        });
    }

    @Override
    public void onStartTabSelected(String title, int index) {

    }

    @Override
    public void onEndTabSelected(String title, int index) {
        // Set before the thread starts so its reply passes the what == indexType test in
        // CountDownHandler; switching tabs again changes it and the older reply is dropped.
        indexType = index;
        switch (index) {
            case 0:
                // The tab index doubles as the message code: tab 0, 1 and 2 arrive as what 0, 1
                // and 2. These equal TABLE_INDEX_ZERO, TABLE_INDEX_ONE and TABLE_INDEX_TWO, and
                // all three refresh the list.
                if (thread != null && !thread.isInterrupted()) {
                    thread.interrupt();
                }
                thread = null;
                thread = new MyThread(0);
                thread.start();
                break;
            case 1:
                if (thread != null && !thread.isInterrupted()) {
                    thread.interrupt();
                }
                thread = null;
                thread = new MyThread(1);
                thread.start();
                break;
            case 2:
                if (thread != null && !thread.isInterrupted()) {
                    thread.interrupt();
                }
                thread = null;
                thread = new MyThread(2);
                thread.start();
                break;
        }
    }

    /**
     * Runs on MyThread's worker thread, keeping database reads off the main thread. Index 1 reads
     * units by study status 0, index 2 by status 1; any other index yields an empty list.
     */
    private List<UnitInfo> getQuest(int index) {
        List<UnitInfo> list = new ArrayList<>();
        switch (index) {
            case 0:
                list.addAll(DbService.getUnitList(this, userid));
                break;
            case 1:
                list.addAll(DbService.getUnitListByStudyStatus(this, userid, 0));
                break;
            case 2:
                list.addAll(DbService.getUnitListByStudyStatus(this, userid, 1));
                break;
        }
        return list;
    }

    /**
     * Built once by checkCallback and reused; releaseAll clears it.
     */
    private MyPromptDialog checkDialog;
    /**
     * Login-check prompt button: closes the prompt, finishes LearningActivity and MainActivity
     * through AppManager, then opens LoginActivity.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (checkDialog != null && checkDialog.isShowing()) {
                checkDialog.dismiss();
            }
            AppManager.getAppManagerInstance().finishActivity(LearningActivity.class);
            AppManager.getAppManagerInstance().finishActivity(MainActivity.class);
            go2OtherPage(LoginActivity.class);
        }
    };

    /**
     * Ignored when isCheck is false or the activity is finishing. The prompt is built once, with
     * the first msg; later reports show that same dialog again if it is hidden.
     */
    private CheckLoginUtil.LoginCheckCallback checkCallback = new CheckLoginUtil.LoginCheckCallback() {
        @Override
        public void callback(boolean isCheck, String msg) {
            if (isCheck && !isFinishing()) {
                if (videoView != null && videoView.isPlaying()) {
                    videoView.pause();
                }
                handler.removeCallbacks(run);
                if (checkDialog == null) {
                    checkDialog = new MyPromptDialog(LearningSubActivity.this, "温馨提示", msg, listener);
                }
                if (checkDialog != null && !checkDialog.isShowing()) {
                    checkDialog.show();
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Verified: resume the video and seek to the later of mCurrentPosition and saved progress,
        // both in seconds; start and the tick are left to onPrepared, whose check gate
        // faceIsSuccess now passes.
        if (faceIsSuccess) {
            isPuause = false;
            play_bg.setVisibility(View.VISIBLE);

            if (videoView != null) {
                videoView.resume();
            }
            // Never seeks behind saved progress: saved 120 with mCurrentPosition 90 seeks to
            // 120000 ms.
            if (entity != null && mCurrentPosition <= entity.getStudy_time_progress()) {
                mCurrentPosition = entity.getStudy_time_progress();
            }
            if (mCurrentPosition > 0) {
                videoView.seekTo((int) (mCurrentPosition * 1000));
            }
        } else {
            // Unverified: only finished lessons or those needing no check play. start and post
            // happen here as well as in onPrepared, which removes run before posting, so one tick
            // chain remains.
            if (entity != null && (entity.getStudy_status() == 1 || "0".equals(entity.getVideo_identify()) || "".equals(entity.getVideo_identify()))) {
                isPuause = false;
                if (videoView != null) {
                    videoView.resume();
                }
                if (entity != null && mCurrentPosition <= entity.getStudy_time_progress()) {
                    mCurrentPosition = entity.getStudy_time_progress();
                }
                if (mCurrentPosition > 0) {
                    videoView.seekTo((int) (mCurrentPosition * 1000));
                }
                try {
                    videoView.start();
                    handler.post(run);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    protected void onPause() {
        // The position is saved before pausing, while the player still reports it; savePosition
        // stores once until onResume clears isPuause.
        super.onPause();
        savePosition();
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            handler.removeCallbacks(run);

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseAll();
    }

    private void initplayer(String videourl) {
        // setVideoURI starts preparing; the listeners set here route onPrepared, onError and
        // onCompletion to this activity.
        Uri uri = Uri.parse(videourl);
        videoView.setVideoURI(uri);
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
        if (entity != null && entity.getStudy_status() == 1) {
            media_progress.setOnSeekBarChangeListener(this);
        }
        // Touches on the seek bar are consumed for unfinished lessons, so progress cannot be
        // dragged; finished lessons pass touches on and reach onProgressChanged.
        media_progress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (entity != null && entity.getStudy_status() == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        media_progress.setOnSeekBarChangeListener(this);
        // Touching the video only shows the controller for SHOW_DELETE_TIME; returning true
        // consumes the touch.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                sendShowOrHideMsg();
                return true;
            }
        });
    }

    /**
     * Switches the player to entity, which the caller has already replaced. The playing video is
     * paused and the tick stopped, the new URI starts a prepare, and mCurrentPosition starts from
     * the lesson's saved progress.
     */
    private void playVideo() {
        if (videoView != null) {
            if (videoView != null && videoView.isPlaying()) {
                videoView.pause();
                handler.removeCallbacks(run);
            }
            Uri uri = Uri.parse(entity.getVideourl());
            videoView.setVideoURI(uri);
            mCurrentPosition = entity.getStudy_time_progress();
            timeinterval = 0;
            timeCount = 0;
            isComplete = false;
            // Unfinished lesson with a mode: show playBtn and clear faceIsSuccess so onPrepared
            // waits for a check. Otherwise play_bg stays up until onPrepared hides it and starts
            // playback.
            if (entity.getStudy_status() == 0 && !"0".equals(entity.getVideo_identify()) && !"".equals(entity.getVideo_identify())) {
                CheckLoginUtil.getInstance().setContext(this, true, token);
                CheckLoginUtil.getInstance().setCheckCallback(checkCallback);
                playBtn.setVisibility(View.VISIBLE);
                playBtn.setImageResource(R.mipmap.play_pic1);
                faceIsSuccess = false;
            } else {
                playBtn.setVisibility(View.GONE);
                play_bg.setVisibility(View.VISIBLE);

            }
        }
        course_play_header_cousename.setText("" + entity.getName());
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Position of the lesson being left, in seconds, never below its saved progress.
        mCurrentPosition = getCuttentPosition() / 1000;
        if (mCurrentPosition <= entity.getStudy_time_progress()) {
            mCurrentPosition = entity.getStudy_time_progress();
        }
        CourseInfoEntity entity1 = coursesList.get(groupPosition).getCourseList().get(childPosition);
        // A click on the lesson already loaded changes nothing. Leaving an unfinished lesson that
        // is playing uploads and stores its position first.
        if (entity != null && entity1 != null && entity1.getCourseid() != entity.getCourseid()) {
            if (entity.getStudy_status() == 0) {//未学习
                if (videoView != null && videoView.isPlaying()) {
                    updateCourseTime(entity, (int) mCurrentPosition, 0);
                    entity.setStudy_time_progress((int) mCurrentPosition);
                    DbService.updateCoursePosition(this, entity);
                }
            }
            // The adapter is refreshed after entity changes so the highlight moves, then playVideo
            // loads the new lesson.
            entity = entity1;
            adapter.notifyDataSetChanged();
            playVideo();
        }
        // Returning true marks the click as handled.
        return true;
    }


    /**
     * Stops later work tied to this screen: the tick, the video, open dialogs, queued controller,
     * list and license messages, and the login check. Called from onDestroy.
     */
    public void releaseAll() {
        if (image != null && !image.isRecycled()) {
            image.recycle();
        }
        image = null;
        try {
            handler.removeCallbacks(run);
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

        mHandler.removeCallbacksAndMessages(null);
        mmHandler.removeCallbacksAndMessages(null);
        CheckLoginUtil.getInstance().stopCheck();
    }

    /**
     * Reads the database off the main thread and hands the result to mHandler, whose handleMessage
     * runs on the main thread. index is a tab code or TABLE_INDEX_READ.
     */
    class MyThread extends Thread {
        private int index;

        public MyThread(int index) {
            this.index = index;
        }

        @Override
        public void run() {
            super.run();
            // obtainMessage binds the message to mHandler, so sendMessage delivers it to
            // CountDownHandler.
            Message msg = mHandler.obtainMessage();
            if(index!=TABLE_INDEX_READ){
                msg.what = index;
                msg.obj = getQuest(index);
            }else{
                // Asks for a course with study status 0. A null result leads to completeWithoutNext(), which
                // offers no next lesson.
                CourseInfoEntity entity = DbService.getCourseInfo(LearningSubActivity.this, userid, 0);
                if(entity!=null){
                    msg.obj = entity;
                }else{
                    msg.obj = null;
                }
                msg.what = COMMIT_SUCCESS;
            }

            mHandler.sendMessage(msg);
        }
    }

    private MyPromptQuestionDialog mPromptQuestionDialog;
    private int randomNumberSum;

    /**
     * Each addend is 1 to 9, since Math.random() * 9 + 1 lies in [1, 10) before the cast, so the
     * sum is 2 to 18: a 3 and a 7 store 10 and ask "3 + 7 = ?". The sum is kept for
     * confirmedListener.
     */
    private String getQuestion() {
        int a = (int) (Math.random() * 9 + 1);
        int b = (int) (Math.random() * 9 + 1);
        randomNumberSum = a + b;
        StringBuilder builder = new StringBuilder();
        builder.append("请回答以下问题：").append(a).append("  +  ").append(b).append("  =  ?");
        return builder.toString();
    }

    /**
     * Runs on the main thread from CountDownHandler. Refills coursesList, which the adapter
     * shares, and expands the first group only when the new list has one.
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
        public void onClick(View view) {

            // A right answer closes the dialog, resumes playback and sets faceIsSuccess; a wrong
            // one keeps the dialog open with a toast.
            if (mPromptQuestionDialog.getAnswer() == randomNumberSum && mPromptQuestionDialog.getAnswer() != -1) {
                if (mPromptQuestionDialog != null && mPromptQuestionDialog.isShowing()) {
                    mPromptQuestionDialog.dismiss();
                }
                // Posted with no delay so the keyboard toggle runs on a later pass of the main
                // loop, after this click handler returns.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(INPUT_METHOD_SERVICE);
                        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }, 0);
                if (videoView != null) {
                    // Unfinished lessons resume from the later of mCurrentPosition and saved
                    // progress, in seconds, converted to milliseconds for seekTo.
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
                Utils.showToast(LearningSubActivity.this, "答案不正确!", Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * One instance each, replaced whenever shown anew: dialog1 for a code -2 upload reply, dialog
     * for the end-of-video choice, faceDialog for check prompts.
     */
    private MyConfirmDialog dialog1;
    private SweetAlertDialog dialog;
    private FaceRecognitionDialog faceDialog;

    // 控制条显示、课程列表刷新、身份验证和完成提示
    class CountDownHandler extends Handler {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case SHOW_MSG:
                case HIDE_MSG:
                    showOrHidenController(msg.what);
                    // setPlayBtn refreshes the icon each time the controller shows or hides.
                    setPlayBtn();
                    break;
                case COMMIT_FAIL:
                    // Shows a network-error notice with a button that only closes it.
                    SweetAlertDialog failDialog = new SweetAlertDialog(LearningSubActivity.this, SweetAlertDialog.WARNING_TYPE);
                    failDialog.setTitleText("温馨提示");
                    failDialog.setContentText("抱歉，网络错误!");
                    failDialog.setConfirmText("确定").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    });
                    failDialog.show();
                    break;

                case FACE_RECOGNTION:
                    // Nulling then testing for null means each message builds a new dialog,
                    // carrying the current lesson's mode.
                    if (faceDialog != null) {
                        faceDialog = null;
                    }
                    if (faceDialog == null) {
                        faceDialog = new FaceRecognitionDialog(LearningSubActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (faceDialog != null && faceDialog.isShowing()) {
                                    faceDialog.dismiss();
                                }
                                // Confirm routes by mode: "living" fetches a license and runs
                                // liveness detection through submit, and "face" opens the camera;
                                // any other mode only closes the dialog.
                                if (!TextUtils.isEmpty(entity.getVideo_identify()) && "living".equals(entity.getVideo_identify())) {
                                    submit();
                                } else if (!TextUtils.isEmpty(entity.getVideo_identify()) && "face".equals(entity.getVideo_identify())) {
                                    takePicture();
                                }
                            }
                        }, new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                if (faceDialog != null && faceDialog.isShowing()) {
                                    faceDialog.dismiss();
                                }
                                // Cancelling shows playBtn again so the user can start the check
                                // later through startLearning.
                                playBtn.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                    if (faceDialog != null && !faceDialog.isShowing()) {
                        faceDialog.show();
                        // Back is swallowed, so the dialog closes only through its two buttons.
                        faceDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                                if (i == KeyEvent.KEYCODE_BACK) {
                                    return true;
                                }
                                return false;
                            }
                        });
                    }

                    break;
                // A list that arrives after its tab was left is dropped.
                case TABLE_INDEX_TWO:
                    List<UnitInfo> list = (List<UnitInfo>) msg.obj;
                    // msg.what equals the case label, so the test compares this list's tab with
                    // the tab now shown.
                    if (msg.what == indexType) {
                        updateCourseList(list);
                    }
                    break;
                case TABLE_INDEX_ZERO:
                    List<UnitInfo> list1 = (List<UnitInfo>) msg.obj;
                    if (msg.what == indexType) {
                        updateCourseList(list1);
                    }
                    break;
                case TABLE_INDEX_ONE:
                    List<UnitInfo> list2 = (List<UnitInfo>) msg.obj;
                    if (msg.what == indexType) {
                        updateCourseList(list2);
                    }
                    break;
                // Same prompt as FACE_RECOGNTION with end-of-lesson wording; confirm here also
                // sends mode "living_face" to submit.
                case COMPLETED:
                    if (faceDialog != null) {
                        faceDialog = null;
                    }
                    if (faceDialog == null) {
                        String content = "";
                        // The check wording appears only for unfinished lessons whose mode is not
                        // "0".
                        if (!"0".equals(entity.getVideo_identify()) && entity.getStudy_status() == 0) {
                            content = "此课程学习完毕，为了保证学时有效性,将进行身份验证";
                        } else {
                            content = "此课程学习完毕";
                        }
                        faceDialog = new FaceRecognitionDialog(LearningSubActivity.this, content, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (faceDialog != null && faceDialog.isShowing()) {
                                    faceDialog.dismiss();
                                }
                                if (!TextUtils.isEmpty(entity.getVideo_identify()) && ("living_face".equals(entity.getVideo_identify()) || "living".equals(entity.getVideo_identify()))) {
                                    submit();
                                } else if (!TextUtils.isEmpty(entity.getVideo_identify()) && "face".equals(entity.getVideo_identify())) {
                                    takePicture();
                                }
                            }
                        }, new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                if (faceDialog != null && faceDialog.isShowing()) {
                                    faceDialog.dismiss();
                                }
                                playBtn.setVisibility(View.VISIBLE);
                            }
                        });
                    }


                    if (faceDialog != null && !faceDialog.isShowing()) {
                        faceDialog.show();
                        faceDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                                if (i == KeyEvent.KEYCODE_BACK) {
                                    return true;
                                }
                                return false;
                            }
                        });
                    }
                    break;
                // Builds a new question each time; getQuestion stores the sum that
                // confirmedListener compares against.
                case CONFIRMED:
                    String question = getQuestion();
                    mPromptQuestionDialog = new MyPromptQuestionDialog(LearningSubActivity.this, question, confirmedListener);
                    mPromptQuestionDialog.show();
                    break;
                case COMMIT_SUCCESS:
                    // obj is the next unfinished lesson found by MyThread, or null when none is
                    // left.
                    CourseInfoEntity obj = (CourseInfoEntity) msg.obj;
                    if (obj != null) {
                        complete(obj);
                    } else {
                        completeWithoutNext();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Offers two choices after a lesson ends. Replay seeks to 0 and restarts the video and tick;
     * the next choice makes entity1 the current lesson, refreshes the highlight and loads it
     * through playVideo.
     */
    private void complete(final CourseInfoEntity entity1) {
        try {
            // The tick is stopped so no check or counting runs behind the dialog.
            handler.removeCallbacks(run);
        } catch (Exception e) {
            e.printStackTrace();
        }

        dialog = new SweetAlertDialog(LearningSubActivity.this, SweetAlertDialog.WARNING_TYPE);
        dialog.setTitleText("温馨提示")
                .setContentText("该视频播放完了")
                .setCancelText("再看一遍").setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    videoView.seekTo(0);
                    videoView.start();
                    handler.post(run);
                }
            }
        }).setConfirmText("下一课时").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    entity = entity1;
                    adapter.notifyDataSetChanged();
                    playVideo();
                }
            }
        }).show();
    }

    /**
     * Same replay choice as complete, but confirm only closes the dialog, since no unfinished
     * lesson remains.
     */
    private void completeWithoutNext() {

        try {
            handler.removeCallbacks(run);
        } catch (Exception e) {
            e.printStackTrace();
        }

        dialog = new SweetAlertDialog(LearningSubActivity.this, SweetAlertDialog.WARNING_TYPE);
        dialog.setTitleText("温馨提示")
                .setContentText("该视频播放完了")
                .setCancelText("再看一遍").setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    videoView.seekTo(0);
                    videoView.start();
                    handler.post(run);
                }
            }
        }).setConfirmText("确定").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }).show();
    }


    /**
     * Requests a liveness license on a worker thread, keeping the request off the main thread;
     * whether checkCachedLicense returns above 0 is posted to mmHandler as what 1 or 2.
     */
    private void submit() {
        // uuid is stored in the field before the worker thread reads it.
        uuid = ConUtil.getUUIDString(this);
        // 开始联网授权
        new Thread(new Runnable() {
            @Override
            public void run() {
                Manager manager = new Manager(LearningSubActivity.this);
                LivenessLicenseManager licenseManager = new LivenessLicenseManager(LearningSubActivity.this);
                manager.registerLicenseManager(licenseManager);

                manager.takeLicenseFromNetwork(uuid);
                if (licenseManager.checkCachedLicense() > 0)
                    mmHandler.sendEmptyMessage(1);
                else
                    mmHandler.sendEmptyMessage(2);
            }
        }).start();
    }

    /**
     * 启动学习
     */
    private void startLearning() {
        // Only a non-empty mode opens the check dialog; either way playBtn is hidden, and the
        // dialog's cancel button shows it again.
        if (!TextUtils.isEmpty(entity.getVideo_identify())) {
            mHandler.sendEmptyMessage(FACE_RECOGNTION);
        }
        if (playBtn.getVisibility() == View.VISIBLE) {
            playBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles the overlay: when visible it hides and the video starts, and when hidden it
     * reappears.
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

        // Unfinished lessons upload the end at once when the mode is "0" or a check was already
        // asked at an earlier end (isComplete). Otherwise a non-empty mode asks for a check and
        // sets isComplete, and an empty mode uploads the end straight away. The next-lesson offer
        // then comes from updateCourseTime's code 200 reply.
        if (entity != null && entity.getStudy_status() == 0) {
            if (isComplete || "0".equals(entity.getVideo_identify())) {
                mCurrentPosition = mp.getCurrentPosition() / 1000;
                updateCourseTime(entity, (int) mCurrentPosition, 1);
            } else {
                if (!TextUtils.isEmpty(entity.getVideo_identify())) {
                    faceIsSuccess = false;
                    isComplete = true;
                    mHandler.sendEmptyMessage(FACE_RECOGNTION);
                } else {
                    faceIsSuccess = false;
                    isComplete = true;
                    mCurrentPosition = mp.getCurrentPosition() / 1000;
                    updateCourseTime(entity, (int) mCurrentPosition, 1);
                }
                if (faceIsSuccess) {
                    mCurrentPosition = mp.getCurrentPosition() / 1000;
                    Utils.log("Completion===" + mCurrentPosition, 101);
                    updateCourseTime(entity, (int) mCurrentPosition, 1);
                }
            }
            // Login checks stop once an unfinished lesson ends.
            CheckLoginUtil.getInstance().stopCheck();
        } else {
            // Finished lessons skip uploading and look up the next unfinished lesson directly.
            if (thread != null && !thread.isInterrupted()) {
                thread.interrupt();
            }
            thread = null;
            thread = new MyThread(TABLE_INDEX_READ);
            thread.start();
        }
        // Playback and the tick stop in both branches, so no check fires after the end.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
        try {
            handler.removeCallbacks(run);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private MyPromptDialog mPromptDialog;

    /**
     * Handles a playback error: stores the later of the player position and saved progress,
     * uploads it for unfinished lessons, stops the video and tick, and shows a prompt whose button
     * leaves the screen.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        //播放错误
        Utils.log("what===" + what, 101);
        // The MEDIA_ERROR_IO group are extra codes, so the switch tests extra, not what.
        switch (extra) {
            case MediaPlayer.MEDIA_ERROR_IO:
                //文件或网络相关的IO操作错误
                Log.e("text", "文件或网络相关的IO操作错误");
                break;
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                //比特流编码标准或文件不符合相关规范
                Log.e("text", "比特流编码标准或文件不符合相关规范");
                break;
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                //比特流编码标准或文件符合相关规范，但媒体框架不支持该功能
                Log.e("text", "比特流编码标准或文件符合相关规范,但媒体框架不支持该功能");
                break;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                //操作超时
                Log.e("text", "操作超时");
                break;
            default:
                Log.e("text", "onError+" + extra);
        }
        // 播放位置为毫秒，已保存进度为秒
        long current = mp.getCurrentPosition();
        mCurrentPosition = entity.getStudy_time_progress() * 1000L;
        // Milliseconds throughout: the player at 95500 with 120 seconds saved keeps 120000, which
        // is uploaded and stored as 120.
        mCurrentPosition = current < mCurrentPosition ? mCurrentPosition : current;
        if (entity.getStudy_status() == 0) {
            updateCourseTime(entity, (int) (mCurrentPosition / 1000), 0);
        }
        entity.setStudy_time_progress((int) (mCurrentPosition / 1000));
        DbService.updateCoursePosition(LearningSubActivity.this, entity);

        try {
            videoView.stopPlayback();
            handler.removeCallbacks(run);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // A prompt already showing is kept, so repeated errors open one dialog.
        if (mPromptDialog == null || !mPromptDialog.isShowing()) {
            mPromptDialog = new MyPromptDialog(this, "播放出错", "加载失败！请检查网络是否畅通！", errorListener);
            mPromptDialog.show();
        }

        // Returning true marks the error handled, so VideoView shows no dialog of its own and
        // onCompletion is not called.
        return true;
    }

    private View.OnClickListener errorListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            exit();
        }
    };

    @Override
    public void onPrepared(MediaPlayer mp) {

        // play_bg hides on every prepare, before the check gate below.
        play_bg.setVisibility(View.GONE);

        Utils.log("onpre====" + entity.getStudy_time_progress(), 101);
        // Unverified: a lesson not finished whose mode is neither "0" nor empty stays prepared but
        // unstarted until a check passes.
        if (!faceIsSuccess) {
            if (entity == null || (entity.getStudy_status() != 1 && !"0".equals(entity.getVideo_identify())&&!"".equals(entity.getVideo_identify()))) {
                return;
            }
        }
        // Only unfinished lessons resume from saved progress here; finished ones are not seeked.
        if (entity.getStudy_status() == 0) {
            if (mCurrentPosition <= entity.getStudy_time_progress()) {
                mCurrentPosition = entity.getStudy_time_progress();
            }
            if (mCurrentPosition > 0) {
                videoView.seekTo((int) (mCurrentPosition * 1000));
            }
        }

        playBtn.setVisibility(View.GONE);
        videoView.start();
        // onResume may have started the tick already; prepared again, only one may run.
        handler.removeCallbacks(run);
        handler.post(run);
        // Unless the end was reached and a check asked, a prepared unfinished lesson reports its
        // position: 0 sends "start", and later positions send "random".
        if (entity != null && entity.getStudy_status() == 0) {
            if (!isComplete) {
                updateCourseTime(entity, (int) mCurrentPosition, 0);
            }
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * Shows units as groups and lessons as children straight from the list it was given, which is
     * coursesList, and highlights the lesson held in the activity's entity.
     */
    public class MyAdapter extends BaseExpandableListAdapter {

        private List<UnitInfo> datas = null;
        private Context context;

        public MyAdapter(Context context, List<UnitInfo> datas) {
            this.context = context;
            this.datas = datas;
        }

        @Override
        public int getGroupCount() {
            return datas.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Needs a non-null lesson list per unit; resetData gives one to each unit from
            // setData.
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
            // Ids are positions and hasStableIds is false, so rows are rebound after each change.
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
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.groupitem_layout, null);
                viewHolder = new ViewHolder();
                viewHolder.jiantou = (ImageView) convertView.findViewById(R.id.jiantou_down);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (isExpanded) {//根据组的伸缩状态改变箭头方向
                viewHolder.jiantou.setImageResource(R.mipmap.jiantou_up);
            } else {
                viewHolder.jiantou.setImageResource(R.mipmap.jiantou_down);
            }

            if (!TextUtils.isEmpty(datas.get(groupPosition).getCourse_name())) {
                viewHolder.textView.setText(datas.get(groupPosition).getCourse_name());
            }

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
            ViewHolder2 viewHolder2 = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_layout, null);
                viewHolder2 = new ViewHolder2();
                viewHolder2.course_name = (TextView) convertView.findViewById(R.id.course_name);
                viewHolder2.status = (ImageView) convertView.findViewById(R.id.status);
                viewHolder2.course_info = (TextView) convertView.findViewById(R.id.course_info);
                viewHolder2.layout_bg = (LinearLayout) convertView.findViewById(R.id.layout_bg);
                convertView.setTag(viewHolder2);
            } else {
                viewHolder2 = (ViewHolder2) convertView.getTag();
            }
            CourseInfoEntity entity = datas.get(groupPosition).getCourseList().get(childPosition);
            if (!TextUtils.isEmpty(entity.getName())) {
                // Numbers are padded to two digits through 9: child 0 shows "01.", child 8 "09.",
                // and child 9 "10.".
                if (childPosition < 9) {
                    viewHolder2.course_name.setText("0" + (childPosition + 1) + "." + entity.getName());
                } else {
                    viewHolder2.course_name.setText((childPosition + 1) + "." + entity.getName());
                }

            }
            // The lesson now loaded is drawn in the accent colors; this reads the activity's
            // entity, so it must be set before the list draws.
            if (entity.getCourseid() == LearningSubActivity.this.entity.getCourseid()) {
                viewHolder2.course_name.setTextColor(Color.parseColor("#3391e8"));
                viewHolder2.layout_bg.setBackgroundColor(Color.parseColor("#FFF6FBFF"));
            } else {
                viewHolder2.course_name.setTextColor(Color.parseColor("#333333"));
                viewHolder2.layout_bg.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            // Every lesson shows the same fixed labels; only video_time varies.
            String info = "必修" + "  " + "|" + "  " + "1学时" + "  " + "|" + "  " + entity.getVideo_time();
            // The status mark shows only for lessons not finished.
            if (entity.getStudy_status() == 1) {
                viewHolder2.status.setVisibility(View.GONE);
            } else {
                viewHolder2.status.setVisibility(View.VISIBLE);
            }
            viewHolder2.course_info.setText(info);
            return convertView;

        }

        /**
         * Marks the lesson matching entity's courseid as finished; on the unfinished tab
         * (indexType 1) it is also removed from its unit, and the list is refreshed.
         */
        public void updateStatyStatus(CourseInfoEntity entity) {
            for (int i = 0; i < datas.size(); i++) {
                for (int j = 0; j < datas.get(i).getCourseList().size(); j++) {
                    CourseInfoEntity entity1 = datas.get(i).getCourseList().get(j);
                    if (entity1.getCourseid() == entity.getCourseid()) {
                        entity1.setStudy_status(1);
                    }
                    if (indexType == 1 && entity1.getCourseid() == entity.getCourseid()) {
                        datas.get(i).getCourseList().remove(j);
                    }
                    notifyDataSetChanged();
                }
            }
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        class ViewHolder {
            ImageView jiantou;
            TextView textView;
        }

        class ViewHolder2 {
            TextView course_name, course_info;
            ImageView status;
            LinearLayout layout_bg;
        }
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user moves seek. progress is a percentage: a duration of 300000 ms at 40 seeks to
        // 120000 ms. The duration comes from videoView directly, not from getDuration, so it is
        // known while paused.
        if (fromUser) {
            long newPosition = (videoView.getDuration() * progress) / 100;
            seekTo(newPosition);
            updatePlayTime();
            updateProgress();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Takes milliseconds; does nothing without a video view.
     */
    public void seekTo(long millisecond) {
        if (videoView != null) {
            videoView.seekTo((int) millisecond);
        }
    }

    private void updatePlayTime() {
        // getDuration gives -1 when not playing, which formats as "00:00" because -1 / 60000 and
        // -1 / 1000 % 60 are both 0 in integer math.
        long duration = getDuration();
        long currentPostion = getCuttentPosition();
        media_currentTime.setText(formatPlayTime(currentPostion));
        durtain_text.setText(formatPlayTime(duration));
    }

    private void updateProgress() {
        long duration = getDuration();
        long currentPostion = getCuttentPosition();
        // Percent played: 90000 of 300000 ms gives 30. A -1 duration makes the value negative, and
        // setProgressBar clamps it to 0.
        if (duration != 0) {
            setProgressBar(currentPostion * 100 / duration, mSecProgress);
        }
    }

    /**
     * Formats a millisecond value as minutes and seconds; an hour or more shows as 60 minutes and
     * up.
     */
    private String formatPlayTime(long milliseconds) {
        String time = "";
        // 3725000 ms gives 62 minutes and 5 seconds, shown as "62:05".
        time = String.format("%02d:%02d", milliseconds / 60000, milliseconds / 1000 % 60);
        return time;
    }


    /**
     * Both values are percentages, clamped to 0..100 before reaching the seek bar.
     */
    public void setProgressBar(long position, int buffer) {
        if (position < 0) {
            position = 0;
        }
        if (position > 100) {
            position = 100;
        }
        if (buffer < 0) {
            buffer = 0;
        }
        if (buffer > 100) {
            buffer = 100;
        }
        media_progress.setProgress((int) position);
        media_progress.setSecondaryProgress(buffer);
    }

    /**
     * Reports -1 whenever the video is not playing, paused included, so callers must treat a
     * negative duration as unknown.
     */
    public long getDuration() {
        if (videoView != null && videoView.isPlaying()) {
            return videoView.getDuration();
        }
        return -1;
    }

    /**
     * Milliseconds from the video view, or 0 when there is none.
     */
    public long getCuttentPosition() {
        if (videoView != null) {
            return videoView.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Toggles between landscape and portrait in two steps: doInBackground requests the orientation
     * and flips fullscreen, and onPostExecute, on the main thread, swaps btn_expand and btn_shrink
     * by the returned label.
     */
    public class MyClickTask extends AsyncTask<String,Integer,String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        /*
         *  切换横竖屏
         */
        @Override
        protected String doInBackground(String... params) {
            String result = "";

            if(!fullscreen) {
                //非全屏时切到横屏，否则切回竖屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                fullscreen = true;
                result = "窗口";
            }else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                fullscreen = false;
                result = "全屏";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            //doInBackground方法执行后的返回值传入此方法中。
            super.onPostExecute(result);
            // "窗口" means the screen just went landscape, so only the shrink button shows.
            if("窗口".equals(result)){
                btn_shrink.setImageResource(R.mipmap.biz_video_shrink);
                btn_expand.setVisibility(View.GONE);
                btn_shrink.setVisibility(View.VISIBLE);
            }else {
                btn_expand.setImageResource(R.mipmap.biz_video_expand);
                btn_shrink.setVisibility(View.GONE);
                btn_expand.setVisibility(View.VISIBLE);
            }
        }


    }

    /**
     * 保存进度
     */

    private void savePosition(){
        // Stores the position once per pause, because isPuause blocks repeats until onResume
        // clears it. Saved progress never moves back: 200 saved with the player at 150 seconds
        // stays 200.
        if(videoView!=null && !isPuause&&entity!=null){
            mCurrentPosition = getCuttentPosition()/1000;
            if(mCurrentPosition<=entity.getStudy_time_progress()){
                mCurrentPosition = entity.getStudy_time_progress();
            }

            entity.setStudy_time_progress((int) mCurrentPosition);
            Utils.log("savePostion==="+mCurrentPosition,101);
            DbService.updateCoursePosition(this, entity);
            isPuause = true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through isExit, which leaves full screen first or asks before leaving;
        // returning true stops the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private MyConfirmDialog mExitDialog;
    private void isExit(){
        // In full screen, back returns to portrait instead of asking.
        if(fullscreen){
            new MyClickTask().execute("");
        }else {
            // The dialog is built once and reused.
            if(mExitDialog==null){
                mExitDialog = new MyConfirmDialog(this,"温馨提示","尊敬的驾驶员朋友, 您是否要退出视频学习","取消","确定",new View.OnClickListener() {//取消
                    @Override
                    public void onClick(View v) {
                        if(mExitDialog!=null&&mExitDialog.isShowing()){
                            mExitDialog.dismiss();
                        }
                    }
                },new View.OnClickListener() {//确定
                    @Override
                    public void onClick(View v) {
                        if(mExitDialog!=null&&mExitDialog.isShowing()){
                            mExitDialog.dismiss();
                        }
                        // Confirm uploads the position of an unfinished lesson only while it
                        // plays, never below saved progress, then leaves.
                        if (entity != null && entity.getStudy_status() == 0) {
                            mCurrentPosition = getCuttentPosition() / 1000;
                            if(mCurrentPosition <= entity.getStudy_time_progress()){
                                mCurrentPosition = entity.getStudy_time_progress();
                            }
                            if(videoView!=null&&videoView.isPlaying()){
                                updateCourseTime(entity, (int)mCurrentPosition, 0);
                            }
                        }
                        exit();
                    }
                });
            }
            if(mExitDialog!=null&&!mExitDialog.isShowing()){
                mExitDialog.show();
            }
        }
    }

    /**
     * 屏幕旋转
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Locks the orientation just reached and resizes the video area to match.
        super.onConfigurationChanged(newConfig);

        // Landscape: the video fills the display, the window goes full screen, and the header,
        // lesson name, tabs and list hide.
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            int mSW = dm.widthPixels ;
            int mSH = dm.heightPixels ;

            android.view.ViewGroup.LayoutParams params = video_layout.getLayoutParams();
            params.width = mSW;
            params.height = mSH;
            video_layout.setLayoutParams(params);
            ViewGroup.LayoutParams params1 = videoView.getLayoutParams();
            params1.width = mSW;
            params1.height = mSH;
            videoView.setLayoutParams(params1);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            header_layout.setVisibility(View.GONE);
            course_play_header_cousename.setVisibility(View.GONE);
            scpx_nts_top.setVisibility(View.GONE);
            mycourse_scrollview.setVisibility(View.GONE);
        }else if (this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
            // Portrait: the video takes 0.382 of the display height, cast down, so a 1920 px tall
            // display gives 733 px. The container takes the same height, the other views return,
            // and the expand button shows.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int mSW = dm.widthPixels ;
            int mSH = dm.heightPixels ;

            android.view.ViewGroup.LayoutParams params = videoView.getLayoutParams();
            params.width = mSW;
            params.height = (int) (mSH*0.382);

            videoView.setLayoutParams(params);


            android.view.ViewGroup.LayoutParams params1 = video_layout.getLayoutParams();
            params1.width = mSW;
            params1.height = params.height;
            video_layout.setLayoutParams(params1);

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            header_layout.setVisibility(View.VISIBLE);
            course_play_header_cousename.setVisibility(View.VISIBLE);
            scpx_nts_top.setVisibility(View.VISIBLE);
            mycourse_scrollview.setVisibility(View.VISIBLE);

            btn_expand.setVisibility(View.VISIBLE);
            btn_shrink.setVisibility(View.GONE);


        }
    }

}

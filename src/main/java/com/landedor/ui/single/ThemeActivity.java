/*
 * Lets the user switch between a built-in default look (theme 0) and three theme packages (1 to 3)
 * that are separate installed apps, and downloads or installs a theme's APK when needed. init()
 * checks each package's installed version against newVersion and looks for a fully downloaded APK
 * on external storage, then sets each theme's button to "use", "upgrade" or hidden. Choosing a
 * ready theme stores its index and package name in the "config" preferences and points the shared
 * MainService.layoutContext at that package. Otherwise a click either opens the installer for the
 * downloaded file, with onResume finishing the switch later, or starts a background download. The
 * download thread writes progress into MainService fields, and a one-second Timer reads them and
 * posts to TimerHandler, which updates the button text.
 */
package com.landedor.ui.single;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landedor.download.DownloadProgressListener;
import com.landedor.download.FileDownloader;
import com.landedor.download.OpenApk;
import com.landedor.fenzu.ui.R;
import com.landedor.logic.MainService;
import com.landedor.manager.ActivityManager;
import com.landedor.model.Task;
import com.landedor.ui.base.BaseActivity;
import com.landedor.utils.StringUtils;
import com.landedor.utils.UrlUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/*
用户自定义皮肤
 */
public class ThemeActivity extends BaseActivity {

    private LinearLayout lltotal, lldef, llnight, llchrist, llnewy;
    private RelativeLayout rltitle;
    private Button btnight, btchrist, btnewy;
    /**
     * Indexed by theme id (MainService.downThemeId). Slot 0 repeats btnight, so ids 1 to 3 map
     * straight to their buttons.
     */
    private Button[] bt;
    private TextView tvdef, tvnight, tvchrist, tvnewy;
    private ImageView imageView;
    private ImageButton ibhome;
    private ImageView titleShadow;
    /**
     * selectedTheme is the theme index 0 to 3 shown as current, and onResume uses it to pick the
     * package. curTheme is the stored "theme" value when the screen opened, or -1 if none was ever
     * saved; onKeyDown compares against it.
     */
    private int selectedTheme = 0, curTheme = 0;

    /**
     * pack, apkName, newVersionStr and btname are parallel arrays indexed by theme id, with empty
     * entries at 0 for the default theme. pack holds package names for getVerName; apkName is a
     * file-name prefix that gets the version appended; newVersionStr are "config" keys holding the
     * version recorded after a switch; btname is the button label restored after a download.
     */
    private String[] pack = {"", "com.landedor.night.ui", "com.landedor.christmas.ui", "com.landedor.newyear.ui"};
    private String[] apkName = {"", "GexingSkinNight_v", "GexingSkinChristmas_v", "GexingSkinNewYear_v"};
    private String[] newVersionStr = {"", "nightNewversion", "christmasNewversion", "newyearNewversion"};
    private String[] btname = {"", "使用夜间模式", "使用圣诞模式", "使用新年模式"};
    private String url;
    /**
     * Set just before the installer is launched; onResume clears it and completes the theme switch
     * at most once per install.
     */
    private boolean isInstall;
    /**
     * Written by the download thread before progress starts, and used as the divisor for the
     * percentage.
     */
    private int fileSize;
    private int downloadFileSize;
    private DownloadTask task;
    private String apkpath, newVersion;
    private File apkfile;
    /**
     * sp is the "config" store (theme, packagename, per-theme version keys). spn is the
     * "newVersion" store, mapping path keys such as "NightapkPath-2.6.1" to APK file paths for
     * openApk.
     */
    private SharedPreferences sp, spn;
    /**
     * Each getTimer call creates a new Timer; TimerHandler cancels it when the download ends.
     */
    private Timer timer;

    /**
     * 下载进度消息处理
     */

    private Handler handler = new UIHander();

    /**
     * 定时刷新下载进度的消息处理
     */

    private Handler timerHandler = new TimerHandler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usertheme);
        ibhome = findImageButtonById(R.id.usertheme_back);
        lltotal = findLinearLayoutById(R.id.usertheme_total_ll_id);
        rltitle = findRelativeLayoutById(R.id.usertheme_rl_id);
        lldef = findLinearLayoutById(R.id.usertheme_ll_def);
        llnight = findLinearLayoutById(R.id.usertheme_ll_night);
        llchrist = findLinearLayoutById(R.id.usertheme_ll_christmas);
        llnewy = findLinearLayoutById(R.id.usertheme_ll_newyear);
        btnight = findButtonById(R.id.usertheme_bt_night);
        btchrist = findButtonById(R.id.usertheme_bt_christmas);
        btnewy = findButtonById(R.id.usertheme_bt_newyear);
        tvdef = findTextViewById(R.id.usertheme_tv_def);
        tvnight = findTextViewById(R.id.usertheme_tv_night);
        tvchrist = findTextViewById(R.id.usertheme_tv_christmas);
        tvnewy = findTextViewById(R.id.usertheme_tv_newyear);

        imageView = findImageViewById(R.id.usertheme_rl_iv);
        titleShadow = findImageViewById(R.id.usertheme_title_shadow_bg);

        ibhome.setOnClickListener(this);
        lldef.setOnClickListener(this);
        llnight.setOnClickListener(this);
        llchrist.setOnClickListener(this);
        llnewy.setOnClickListener(this);
        btnight.setOnClickListener(this);
        btchrist.setOnClickListener(this);
        btnewy.setOnClickListener(this);
        // Read before any change on this screen, so that a back press can tell whether the theme
        // changed during this visit.
        sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        curTheme = sp.getInt("theme", -1);
        newVersion = "2.6.1";
        downloadFileSize = 1622675;
        bt = new Button[]{btnight, btnight, btchrist, btnewy};
        spn = getSharedPreferences("newVersion", Context.MODE_PRIVATE);
        init();
        debug("url:" + url);
        // The flag is static, so a download started on an earlier visit may still be running;
        // polling restarts so the button shows its progress again.
        if (MainService.themeIsDownloading) {
            getTimer();
        }
    }

    private void initUrl() {
        // Reads MainService.downThemeId, so callers set that first. For id 2 the file part becomes
        // "GexingSkinChristmas_v2.6.1.apk", which downThemeApk later cuts from after the last
        // slash.
        url = "http://download.example/download/" + apkName[MainService.downThemeId] + "2.6.1.apk";
    }

    /**
     * Rebuilds all three theme rows in order, night, Christmas, new year. Each row's setpath call
     * overwrites apkpath and apkfile, so afterwards they point at the new-year file. Callers that
     * need another theme's file call setpath again.
     */
    private synchronized void init() {
        btnight.setVisibility(View.VISIBLE);
        tvnight.setVisibility(View.VISIBLE);
        btchrist.setVisibility(View.VISIBLE);
        tvchrist.setVisibility(View.VISIBLE);
        btnewy.setVisibility(View.VISIBLE);
        tvnewy.setVisibility(View.VISIBLE);
        //第一步 判断是否安装了某个主题，如果没安装判断sd卡下该名字的主题文件是否下载
        if (getVerName(pack[1], this).equals("")) {
            // An empty version means the package is not installed, because getVerName returns ""
            // when the lookup throws. The button is shown with its background taken from the
            // current layoutContext.
            setpath(apkName[1] + newVersion);
            btnight.setVisibility(View.VISIBLE);
            btnight.setBackgroundDrawable(MainService.layoutContext.getResources().getDrawable(R.drawable.bt_write_add_follow));
            tvnight.setVisibility(View.GONE);
            // A file counts as downloaded only if it exists, is not the theme currently
            // downloading, and has exactly the expected byte length, so a partial file fails. Its
            // path is saved under "NightapkPath-2.6.1" for openApk.
            if (StringUtils.isNotBlank(apkpath) && apkfile.exists() && MainService.downThemeId != 1 && apkfile.length() == 1622675) { //没安装并且已经下载
                btnight.setText("使用夜间模式");
                spn.edit().putString("NightapkPath-" + newVersion, apkpath).commit();
            } else {//没有下载
                // Not installed and not fully downloaded: a version still recorded in config means
                // this theme was used before, so the label offers an upgrade.
                if (StringUtils.isNotBlank(sp.getString(newVersionStr[1], ""))) {
                    spn.edit().putString("NightapkPath-" + newVersion, apkpath).commit();
                    btnight.setText("升级");
                }
            }
        } else {//已经安装了主题
            //如果当前下载的主题包版本是最新，那就隐藏这个按钮，否则显示升级整个按钮
            if (getVerName(pack[1], this).equals(newVersion)) {
                // Installed at exactly newVersion, so the button is hidden and the label shows
                // instead. The label is marked current only when config's theme is 1.
                btnight.setVisibility(View.GONE);
                if (sp.getInt("theme", -1) == 1) {
                    tvnight.setText("当前使用:夜间模式");
                    selectedTheme = 1;
                } else {
                    tvnight.setText("夜间模式");
                }
            } else {//说明要升级泡点的apk就好了
                // Installed at a different version: the button offers an upgrade, and the path is
                // saved so openApk can find the file later.
                setpath(apkName[1] + newVersion);
                btnight.setVisibility(View.VISIBLE);
                btnight.setBackgroundDrawable(MainService.layoutContext.getResources().getDrawable(R.drawable.bt_write_add_follow));
                tvnight.setVisibility(View.GONE);
                spn.edit().putString("NightapkPath-" + newVersion, apkpath).commit();
                btnight.setText("升级");
            }
        }
        //圣诞的判断========================================================================
        if (getVerName(pack[2], this).equals("")) {
            // Same steps as the night row, with the Christmas package, its key prefix and its own
            // expected file length.
            setpath(apkName[2] + newVersion);
            btchrist.setVisibility(View.VISIBLE);
            btchrist.setBackgroundDrawable(MainService.layoutContext.getResources().getDrawable(R.drawable.bt_write_add_follow));
            tvchrist.setVisibility(View.GONE);
            if (StringUtils.isNotBlank(apkpath) && apkfile.exists() && MainService.downThemeId != 2 && apkfile.length() == 1694096) { //没安装并且已经下载
                btchrist.setText("使用圣诞模式");
                spn.edit().putString("ChristmasApkPath-" + newVersion, apkpath).commit();
            } else {//没有下载
                if (StringUtils.isNotBlank(sp.getString(newVersionStr[2], ""))) {
                    spn.edit().putString("ChristmasApkPath-" + newVersion, apkpath).commit();
                    btchrist.setText("升级");
                }
            }
        } else {//已经安装了主题
            //如果当前下载的主题包版本是最新，那就隐藏这个按钮，否则显示升级整个按钮
            if (getVerName(pack[2], this).equals(newVersion)) {
                btchrist.setVisibility(View.GONE);
                if (sp.getInt("theme", -1) == 2) {
                    tvchrist.setText("当前使用:圣诞模式");
                    selectedTheme = 2;
                } else {
                    tvchrist.setText("圣诞模式");
                }
            } else {//说明要升级泡点的apk就好了
                setpath(apkName[2] + newVersion);
                btchrist.setVisibility(View.VISIBLE);
                btchrist.setBackgroundDrawable(MainService.layoutContext.getResources().getDrawable(R.drawable.bt_write_add_follow));
                tvchrist.setVisibility(View.GONE);
                btchrist.setText("升级");
                spn.edit().putString("ChristmasApkPath-" + newVersion, apkpath).commit();
            }
        }

        //新年的=======================================================================================
        if (getVerName(pack[3], this).equals("")) {
            // Same steps as the night row, with the new-year package, its key prefix and its own
            // expected file length.
            setpath(apkName[3] + newVersion);
            btnewy.setVisibility(View.VISIBLE);
            btnewy.setBackgroundDrawable(MainService.layoutContext.getResources().getDrawable(R.drawable.bt_write_add_follow));
            tvnewy.setVisibility(View.GONE);
            if (StringUtils.isNotBlank(apkpath) && apkfile.exists() && MainService.downThemeId != 3 && apkfile.length() == 1811705) { //没安装并且已经下载
                btnewy.setText("使用新年模式");
                spn.edit().putString("NewyearapkPath-" + newVersion, apkpath).commit();
            } else {//没有下载
                if (StringUtils.isNotBlank(sp.getString(newVersionStr[3], ""))) {
                    btnewy.setText("升级");
                    spn.edit().putString("NewyearapkPath-" + newVersion, apkpath).commit();
                }
            }
        } else {//已经安装了主题
            //如果当前下载的主题包版本是最新，那就隐藏这个按钮，否则显示升级整个按钮
            if (getVerName(pack[3], this).equals(newVersion)) {
                btnewy.setVisibility(View.GONE);
                if (sp.getInt("theme", -1) == 3) {
                    tvnewy.setText("当前使用:新年模式");
                    selectedTheme = 3;
                } else {
                    tvnewy.setText("新年模式");
                }
            } else {//说明要升级泡点的apk就好了
                setpath(apkName[3] + newVersion);
                btnewy.setVisibility(View.VISIBLE);
                btnewy.setBackgroundDrawable(MainService.layoutContext.getResources().getDrawable(R.drawable.bt_write_add_follow));
                tvnewy.setVisibility(View.GONE);
                spn.edit().putString("NewyearapkPath-" + newVersion, apkpath).commit();
                btnewy.setText("升级");
            }
        }

        //根据当前使用的主题刷新默认主题的文字
        if (selectedTheme == 0) {
            // selectedTheme is not reset at the top of init, so it keeps any earlier value unless
            // a branch above set it.
            tvdef.setText("当前使用：默认主题");
        } else {
            tvdef.setText("默认主题");
        }
        titleShadow.setBackgroundDrawable(MainService.layoutContext.getResources().getDrawable(R.drawable.title_shadow));
        initBgText(selectedTheme);
    }

    private void setpath(String name) {
        // Example: "GexingSkinNight_v2.6.1" gives <external
        // storage>/gexing/download/GexingSkinNight_v2.6.1.apk. This is the same directory
        // downThemeApk saves into, so the two agree on file paths.
        apkpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/gexing/download/" + name + ".apk";
        apkfile = new File(apkpath);
    }

    @Override
    public void refresh(Task task) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        debug("onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        debug("onResume 0");
        // Runs when returning from the installer. It acts only if onClick set isInstall and the
        // selected package now reports newVersion. If the install was cancelled, the version does
        // not match and the flag stays set for a later resume.
        if (StringUtils.isNotBlank(newVersion) && getVerName(pack[selectedTheme], this).equals(newVersion) && isInstall) {
            debug("onResume 1");
            // Cleared first so later resumes do not repeat the switch.
            isInstall = false;
            sp.edit().putInt("theme", selectedTheme).commit();
            sp.edit().putString("packagename", pack[selectedTheme]).commit();
            try {
                // CONTEXT_IGNORE_SECURITY allows loading resources from the other package. If the
                // package cannot be found, the app's own context is used.
                MainService.layoutContext = createPackageContext(pack[selectedTheme], Context.CONTEXT_IGNORE_SECURITY); //设置主题包的上下文对象
                // Records the installed version under this theme's key. init later reads that key
                // to offer "upgrade" when the package is gone.
                sp.edit().putString(newVersionStr[selectedTheme], getVerName(pack[selectedTheme], this)).commit();
            } catch (PackageManager.NameNotFoundException e) {
                MainService.layoutContext = getApplicationContext(); //设置为当前应用程序的上下文
            }
            // init refreshes the rows before changebg repaints with the new context.
            init();
            changebg(MainService.layoutContext);
        }
    }

    /**
     * 将指定的drawable生成带平铺填充效果的drawable
     *
     * @param context 资源所在的上下文
     * @param resId   指定的drawable id
     * @return
     */
    private BitmapDrawable repaeatMap(Context context, int resId) {
        Bitmap b = BitmapFactory.decodeResource(context.getResources(), resId);
        BitmapDrawable bd = new BitmapDrawable(b);
        // Tiling on both axes lets a small pattern bitmap fill the whole view instead of
        // stretching.
        bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        bd.setDither(true);
        return bd;
    }


    /**
     * 切换主题背景
     */
    private void changebg(Context context) {
        //改变相应页面的背景色以及文字颜色
        switch (selectedTheme) {
            // Resources are looked up in the given context, so the same ids are read from
            // whichever package layoutContext points to. Themes 2 and 3 use identical resource ids
            // here.
            case 0:
                lltotal.setBackgroundColor(context.getResources().getColor(R.color.infoset_total_bg));
                imageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.title_blue_line));
                rltitle.setBackgroundDrawable(repaeatMap(context, R.drawable.new_blue_gezi));
                break;
            case 1:
                lltotal.setBackgroundDrawable(repaeatMap(context, R.drawable.new_black_gezi));
                imageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.title_black_line));
                rltitle.setBackgroundDrawable(repaeatMap(context, R.drawable.new_black_gezi));
                break;
            case 2:
                lltotal.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.repeat_item_listview_bg));
                imageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.title_blue_line));
                rltitle.setBackgroundDrawable(repaeatMap(context, R.drawable.new_blue_gezi));
                break;
            case 3:
                lltotal.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.repeat_item_listview_bg));
                imageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.title_blue_line));
                rltitle.setBackgroundDrawable(repaeatMap(context, R.drawable.new_blue_gezi));
                break;

        }
        ibhome.setImageDrawable(context.getResources().getDrawable(R.drawable.home));
        findTextViewById(R.id.usertheme_theme_tv_id).setTextColor(context.getResources().getColor(R.color.usertheme_theme_bg_color));
        // Reapplies the label highlight after the backgrounds change.
        initBgText(selectedTheme);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.usertheme_back:
                backMain();
                break;
            // Does nothing if the default is already selected. Otherwise it stores 0 and points
            // layoutContext back at the app itself.
            case R.id.usertheme_ll_def: //默认0
                if (selectedTheme != 0) {
                    selectedTheme = 0;
                    sp.edit().putInt("theme", 0).commit();
                    Toast.makeText(getApplicationContext(), "主题切换成功", Toast.LENGTH_SHORT).show();
                    MainService.layoutContext = getApplicationContext(); //设置为默认
                    MobclickAgent.onEvent(getBaseContext(), "settheme", "default");
                    init();
                    changebg(MainService.layoutContext);
                    // Builds a Task with this activity's id, code 201 and the changeMode string,
                    // for counting use of the default theme as noted.
                    new Task(actID, 201,
                            UrlUtils.changeMode("theme_default"));//统计进入默认主题使用人数
                }
                break;
            case R.id.usertheme_ll_night: //夜间模式 1
            case R.id.usertheme_bt_night:
                // Refreshes the rows first, which also leaves apkfile pointing at the new-year
                // file.
                init();
                // Only the exact version "2.6.1" counts as ready. An older installed version falls
                // through to the install or download path.
                if ("2.6.1".equals(getVerName("com.landedor.night.ui", ThemeActivity.this))) {
                    selectedTheme = 1;
                    initBgText(selectedTheme);
                    sp.edit().putInt("theme", 1).commit();
                    sp.edit().putString("packagename", "com.landedor.night.ui").commit();
                    Toast.makeText(getApplicationContext(), "主题切换成功", Toast.LENGTH_SHORT).show();
                    try {
                        MainService.layoutContext = createPackageContext("com.landedor.night.ui", Context.CONTEXT_IGNORE_SECURITY); //设置主题包的上下文对象
                        MobclickAgent.onEvent(getBaseContext(), "settheme", "com.landedor.night.ui");
                    } catch (PackageManager.NameNotFoundException e) {
                        MainService.layoutContext = getApplicationContext(); //设置为当前应用程序的上下文
                        MobclickAgent.onEvent(getBaseContext(), "settheme", "com.landedor.night.ui_error");
                    }
                    init();
                    changebg(MainService.layoutContext);
                    new Task(actID, 201,
                            UrlUtils.changeMode("theme_night"));
                } else {
                    // Points apkfile back at the night file, because init left it on the last
                    // row's file.
                    setpath("GexingSkinNight_v2.6.1");
                    // Same complete-download test as in init: the file exists, this theme is not
                    // downloading, and the length matches exactly.
                    if (apkfile.exists() && MainService.downThemeId != 1 && apkfile.length() == 1622675) {
                        selectedTheme = 1;
                        // Both are set before the installer opens so that onResume can finish
                        // switching to this theme.
                        isInstall = true;
                        openApk("NightapkPath-");
                    } else {
                        // Only one theme downloads at a time across all three, so the click is
                        // ignored while any download runs.
                        if (!MainService.themeIsDownloading) {//如果未开始下载
                            // Must be set before initUrl, which builds the URL from this id.
                            MainService.downThemeId = 1;
                            initUrl();
                            downThemeApk("NightapkPath-");
                        }
                    }
                }
                break;
            case R.id.usertheme_ll_christmas: //圣诞模式2
            case R.id.usertheme_bt_christmas:
                // Mirrors the night case for the Christmas package, its file and id 2.
                init();
                if ("2.6.1".equals(getVerName("com.landedor.christmas.ui", ThemeActivity.this))) {
                    selectedTheme = 2;
                    initBgText(selectedTheme);
                    sp.edit().putInt("theme", 2).commit();
                    sp.edit().putString("packagename", "com.landedor.christmas.ui").commit();
                    Toast.makeText(getApplicationContext(), "主题切换成功", Toast.LENGTH_SHORT).show();
                    try {
                        MainService.layoutContext = createPackageContext("com.landedor.christmas.ui", Context.CONTEXT_IGNORE_SECURITY); //设置主题包的上下文对象
                        MobclickAgent.onEvent(getBaseContext(), "settheme", "com.landedor.christmas.ui");
                    } catch (PackageManager.NameNotFoundException e) {
                        MainService.layoutContext = getApplicationContext(); //设置为当前应用程序的上下文
                        MobclickAgent.onEvent(getBaseContext(), "settheme", "com.landedor.christmas.ui_error");
                    }
                    init();
                    changebg(MainService.layoutContext);
                    new Task(actID, 201,
                            UrlUtils.changeMode("theme_christmas"));
                } else {
                    setpath("GexingSkinChristmas_v2.6.1");
                    if (apkfile.exists() && MainService.downThemeId != 2 && apkfile.length() == 1694096) {
                        selectedTheme = 2;
                        isInstall = true;
                        openApk("ChristmasApkPath-");
                    } else {
                        if (!MainService.themeIsDownloading) {//如果未开始下载
                            MainService.downThemeId = 2;
                            initUrl();
                            downThemeApk("ChristmasApkPath-");
                        }
                    }
                }
                break;
            case R.id.usertheme_ll_newyear: //新年模式 3
            case R.id.usertheme_bt_newyear:
                // Mirrors the night case for the new-year package, its file and id 3.
                init();
                if ("2.6.1".equals(getVerName("com.landedor.newyear.ui", ThemeActivity.this))) {
                    selectedTheme = 3;
                    initBgText(selectedTheme);
                    sp.edit().putInt("theme", 3).commit();
                    sp.edit().putString("packagename", "com.landedor.newyear.ui").commit();
                    Toast.makeText(getApplicationContext(), "主题切换成功", Toast.LENGTH_SHORT).show();
                    try {
                        MainService.layoutContext = createPackageContext("com.landedor.newyear.ui", Context.CONTEXT_IGNORE_SECURITY); //设置主题包的上下文对象
                        MobclickAgent.onEvent(getBaseContext(), "settheme", "com.landedor.newyear.ui");
                    } catch (PackageManager.NameNotFoundException e) {
                        MainService.layoutContext = getApplicationContext(); //设置为当前应用程序的上下文
                        MobclickAgent.onEvent(getBaseContext(), "settheme", "com.landedor.newyear.ui_error");
                    }
                    init();
                    changebg(MainService.layoutContext);
                    new Task(actID, 201,
                            UrlUtils.changeMode("theme_newyear"));
                } else {
                    setpath("GexingSkinNewYear_v2.6.1");
                    if (apkfile.exists() && MainService.downThemeId != 3 && apkfile.length() == 1811705) {
                        selectedTheme = 3;
                        isInstall = true;
                        openApk("NewyearapkPath-");
                    } else {
                        if (!MainService.themeIsDownloading) {//如果未开始下载
                            MainService.downThemeId = 3;
                            initUrl();
                            downThemeApk("NewyearapkPath-");
                        }
                    }
                }
                break;
        }
    }

    /**
     * Reads the path saved under the prefix plus version by init or downThemeApk. A blank value
     * opens nothing.
     */
    private void openApk(String name) {
        SharedPreferences sp = getSharedPreferences("newVersion", Context.MODE_PRIVATE);
        debug(name + newVersion);
        String path = sp.getString(name + newVersion, "");
        debug("APK path:" + path);
        if (StringUtils.isNotBlank(path)) {
            Intent intent = OpenApk.openFile(path);
            startActivity(intent);
            animationForNew();//动画
        }
    }

    /**
     * Returns "" when the package is not installed. Callers use that empty result as the "not
     * installed" test.
     */
    public String getVerName(String packagename, Context context) {
        String verName = "";
        try {
            verName = context.getPackageManager().
                    getPackageInfo(packagename, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            exception(e);
        }
        return verName;
    }

    /**
     * 下载APK
     */
    private void downThemeApk(String name) {
        // Stays null unless external storage is mounted, which leads to the "SD card unavailable"
        // toast.
        File saveDir = null;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) { // 优先保存到SD卡中
            saveDir = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/gexing/download");
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }
        }
        if (saveDir == null) {
            toast("您的手机sd卡不可用");
        } else {
            // The flag is set before the timer starts, so the first tick does not see it false and
            // end at once. onDownloadSize also ignores progress unless the flag is set.
            MainService.themeIsDownloading = true;
            getTimer();
            SharedPreferences spn = getSharedPreferences("newVersion", Context.MODE_PRIVATE);
            debug("name" + newVersion);
            // Saves the final file path, the directory plus the name after the URL's last slash,
            // e.g. .../gexing/download/GexingSkinNight_v2.6.1.apk. This matches setpath, so init
            // and openApk find the same file.
            spn.edit().putString(name + newVersion, saveDir.getAbsolutePath() + "/" + url.substring(url.lastIndexOf("/") + 1))
                    .commit();
            debug(saveDir.getAbsolutePath() + "/" + url.substring(url.lastIndexOf("/") + 1));
            download(url, saveDir);
        }
    }

    private void download(String path, File saveDir) {
        // Kept in a field so the handler can refer to it; the download runs on its own thread.
        task = new DownloadTask(path, saveDir);
        new Thread(task).start();
    }

    /**
     * 获取外部sd卡可用容量
     *
     * @param path
     * @return
     */
    public long getAvailaleSize(File path) {
        // Returns free space in KiB. For example, 1000 available blocks of 4096 bytes gives
        // 4096000 / 1024 = 4000. A null path returns 0.
        if (path == null) {
            return 0;
        }
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize / 1024;
    }

    /**
     * 下载消息处理者
     */
    private final class UIHander extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread; messages come from DownloadTask.
            switch (msg.what) {
                case 0:
                    // Clearing the flag makes the next timer tick report completion to
                    // TimerHandler.
                    MainService.themeIsDownloading = false; //下载成功后将下载标记取消
                    handler.removeCallbacks(task);
                    break;
                case 1:
                    // Copies the percentage into MainService.downloadResult. The timer instead
                    // polls themeDownloadResult, which the thread writes directly.
                    int result = msg.getData().getInt("result");//获取下载进度值
                    MainService.downloadResult = result;
                    break;
                case -1: //下载失败，取消下载标记，计时器随之停止
                    // The timer sees the cleared flag and stops on its next tick.
                    MainService.themeIsDownloading = false;
                    toast("下载失败");
                    break;
            }
        }
    }

    /**
     * 多线程处理下载进度
     */
    private final class DownloadTask implements Runnable {
        private String path;
        private File saveDir;
        private FileDownloader loader;

        public DownloadTask(String path, File saveDir) {
            this.path = path;
            this.saveDir = saveDir;
        }

        /**
         * 退出下载
         */
        public void exit() {
            // loader is null until run() has created it.
            if (loader != null)
                loader.exit();
        }

        @Override
        public void run() {
            try {
                // 实例化一个文件下载器
                loader = new FileDownloader(getApplicationContext(), path, saveDir, 1);
                // Read once before downloading and used as the divisor in the progress callback.
                fileSize = loader.getFileSize();//获取文件大小
                loader.download(new DownloadProgressListener() {
                    @Override
                    public void onDownloadSize(int size) {
                        // Progress is ignored when the flag is off, so a download that was not
                        // flagged never updates the shared percentage.
                        if (MainService.themeIsDownloading) {//初始化数据时的线程默认结束下载
                            Message msg = new Message();
                            msg.what = 1;
                            debug("下载了多少:" + size + "/" + fileSize);
                            // Example: 811337 of 1622675 bytes gives 0.5, so 50. If fileSize is 0,
                            // the float quotient is infinite or NaN, which the int cast turns into
                            // Integer.MAX_VALUE or 0.
                            float num = (float) size / (float) fileSize;
                            int result = (int) (num * 100);
                            debug("result" + result);
                            msg.getData().putInt("result", result);
                            // Written straight to the static field the timer polls, so the button
                            // updates even without the handler message.
                            MainService.themeDownloadResult = result;
                            handler.sendMessage(msg);
                        }
                    }
                });
                // Sent only after download() returns; any exception skips it and sends -1 instead.
                Message msg = new Message();
                msg.what = 0;
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendMessage(handler.obtainMessage(-1));
            }
        }
    }

    /**
     * Runs on the main thread, so it can touch views that the Timer thread cannot.
     */
    private final class TimerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: //当前已经下载完成了
                    // Stops polling. The btname label must be read before downThemeId is reset to
                    // 0, or the wrong slot would be used.
                    timer.cancel();
                    selectedTheme = 0;
                    MainService.themeDownloadResult = 0;
                    bt[MainService.downThemeId].setText(btname[MainService.downThemeId]);
                    // Resetting to 0 lets init's downThemeId check accept the finished file, so it
                    // can be offered for use.
                    MainService.downThemeId = 0;
                    init();
                    break;
                case 1:
                    int result = MainService.themeDownloadResult;
                    // Shows the last polled percentage on the downloading theme's button.
                    bt[MainService.downThemeId].setText(result + "%");
                    break;
            }
        }
    }

    private void getTimer() {
        timer = new Timer();
        // First tick after 1 s, then every 1 s. The task runs on the Timer thread, so it only
        // posts a message.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                // Finishes when the percentage reaches 100 or the flag is cleared, whether by
                // success or failure.
                if (MainService.themeDownloadResult == 100 || !MainService.themeIsDownloading) { //主题下载好了或下载失败
                    msg.what = 0;
                } else {
                    msg.what = 1;
                }
                timerHandler.sendMessage(msg);
            }
        }, 1000, 1000);
    }

    /**
     * Highlights the given theme's label and greys the other three. Only the selected label's text
     * is changed; the others keep their text.
     */
    private void initBgText(int theme) {
        switch (theme) {
            case 0:
                tvdef.setText("当前使用：默认主题");
                tvdef.setTextColor(Color.parseColor("#4f5865"));
                tvnight.setTextColor(Color.parseColor("#84909b"));
                tvchrist.setTextColor(Color.parseColor("#84909b"));
                tvnewy.setTextColor(Color.parseColor("#84909b"));
                break;
            case 1:
                tvnight.setText("当前使用：夜间模式");
                tvnight.setTextColor(Color.parseColor("#ffffff"));
                tvdef.setTextColor(Color.parseColor("#84909b"));
                tvchrist.setTextColor(Color.parseColor("#84909b"));
                tvnewy.setTextColor(Color.parseColor("#84909b"));
                break;
            case 2:
                tvchrist.setText("当前使用：圣诞模式");
                tvchrist.setTextColor(Color.parseColor("#ffffff"));
                tvdef.setTextColor(Color.parseColor("#84909b"));
                tvnight.setTextColor(Color.parseColor("#84909b"));
                tvnewy.setTextColor(Color.parseColor("#84909b"));
                break;
            case 3:
                tvnewy.setText("当前使用：新年模式");
                tvnewy.setTextColor(Color.parseColor("#ffffff"));
                tvdef.setTextColor(Color.parseColor("#84909b"));
                tvnight.setTextColor(Color.parseColor("#84909b"));
                tvchrist.setTextColor(Color.parseColor("#84909b"));
                break;
        }
    }

    private void backMain() {
        debug("backMain()");
        // 销毁除本activity外的所有activity
        ActivityManager manager = ActivityManager.getInstance();
        Set<Integer> keySet = manager.getActivityKeySet();
        for (Integer key : keySet)
            if (key != actID)
                manager.getActivity(key).finish();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        animationForOld();
        finish();
    }

    /******************************************
     * 手机屏幕捕获事件的监听
     *****************************************/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // If the stored theme is unchanged since onCreate, it just closes; otherwise backMain
        // rebuilds the main screen. Returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (curTheme == sp.getInt("theme", -1)) {
                finish();
                animationForOld();
            } else backMain();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

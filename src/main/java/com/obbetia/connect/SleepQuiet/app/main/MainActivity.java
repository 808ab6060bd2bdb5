/*
 * Hosts every screen of the app in one fragment container and routes all navigation through
 * setContentViewOfRight, which takes an integer screen index. Indexes come from drawer menu
 * clicks, title-bar buttons and EventBus events (a MainEvent index or a String command). The field
 * currentFragment holds the index last shown; title buttons, back handling and the
 * leave-the-stopper broadcast all depend on it. While the drawer slides, the root view is drawn
 * into a bitmap, blurred with RenderScript and shown in an overlay ImageView whose alpha follows
 * the slide. Back from a home screen stops the background services and ends the process; back from
 * any other screen returns to the statistics screen.
 */
package com.obbetia.connect.SleepQuiet.app.main;

import android.Manifest;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentCallbacks2;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.obbetia.connect.SleepQuiet.R;
import com.obbetia.connect.SleepQuiet.app.BaseActivity;
import com.obbetia.connect.SleepQuiet.app.Export.ExportFragment;
import com.obbetia.connect.SleepQuiet.app.Extras.ContactFragment;
import com.obbetia.connect.SleepQuiet.app.Extras.LegalNoticeFragment;
import com.obbetia.connect.SleepQuiet.app.Extras.ReferenceValuesFragment;
import com.obbetia.connect.SleepQuiet.app.Extras.SendFeedBackFragment;
import com.obbetia.connect.SleepQuiet.app.Extras.tutorial.TutorialFragment3;
import com.obbetia.connect.SleepQuiet.app.calendar.CalendarFragment;
import com.obbetia.connect.SleepQuiet.app.diary.MyDiaryFragment;
import com.obbetia.connect.SleepQuiet.app.entity.EventBusPermission;
import com.obbetia.connect.SleepQuiet.app.eventbusentity.MainEvent;
import com.obbetia.connect.SleepQuiet.app.graphical.GraphicalFragment;
import com.obbetia.connect.SleepQuiet.app.menu.MenuAdapter;
import com.obbetia.connect.SleepQuiet.app.mydevice.MyDeviceFragment;
import com.obbetia.connect.SleepQuiet.app.settings.SettingsFragment;
import com.obbetia.connect.SleepQuiet.app.snore.BluetoothService;
import com.obbetia.connect.SleepQuiet.app.snore.SharedPreferencesUtils;
import com.obbetia.connect.SleepQuiet.app.snore.SnoreFragment;
import com.obbetia.connect.SleepQuiet.app.utils.BitmapUtils;
import com.obbetia.connect.SleepQuiet.app.welcome.SearchFragmengt;
import com.obbetia.connect.SleepQuiet.app.welcome.SearchService;
import com.obbetia.connect.SleepQuiet.app.welcome.StopperAntiSnoreTestFragment;
import com.obbetia.connect.SleepQuiet.app.welcome.StopperTimingFragment;
import com.obbetia.connect.SleepQuiet.app.welcome.StopperWearFragment;
import com.obbetia.connect.SleepQuiet.app.welcome.WelcomeFragment;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;

/**
 * ComponentCallbacks2 is implemented so that onTrimMemory below receives memory callbacks, and
 * onCreate registers this activity for them; the click listener only reacts to the view with id
 * imageView.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, ComponentCallbacks2 {

    private DrawerLayout drawer;
    private ExpandableListView expandableListView;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    /**
     * True means the next drawer slide event must take a fresh snapshot; the first slide event
     * sets it false, and a drawer close or a slide back to offset 0 sets it true again.
     */
    boolean statrOpnen = true;
    /**
     * Overlay that shows the blurred snapshot over the content while the drawer is open.
     */
    private ImageView image;
    /**
     * Last blurred snapshot, handed to the handler and then shown in the overlay.
     */
    private Bitmap bitmap;

    RenderScript rs;
    ScriptIntrinsicBlur blurScript;// 创建高斯模糊对象
    /**
     * Content view that is drawn into the snapshot and faded out as the drawer opens.
     */
    private View rootView;

    /**
     * A no-argument Handler binds to the Looper of the thread that builds it, here the main thread
     * as the activity is constructed. A message carries the blurred bitmap, so the overlay is
     * filled and shown in a later message, after the slide callback returns.
     */
    Handler han = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            image.setImageBitmap((Bitmap) msg.obj);
            image.setVisibility(View.VISIBLE);
        }
    };
    private int Level = 5;
    private DecimalFormat df = new DecimalFormat("0.0");
    private String TAG = "MainActivity";

    /**
     * At TRIM_MEMORY_COMPLETE the drawer listener is removed, so later slides take no snapshot and
     * no blur is done; the drawer still opens, only without the overlay. The parameter hides the
     * field of the same name.
     */
    @Override
    public void onTrimMemory(int Level) {
        Log.i(TAG, "LEVEL:" + Level);
        if (Level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {
            drawer.removeDrawerListener(drawerListener);
        }
    }


    /**
     * fragmentManager has to be assigned and initView run before the first setContentViewOfRight
     * call, because that method reads image and starts a transaction. EventBus registration comes
     * first so the fragments placed here can post MainEvent or String events back to this
     * activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        registerComponentCallbacks(this);
        EventBus.getDefault().register(this);
        fragmentManager = getFragmentManager();

        initView();
        request();
        setLeftBtnImg(R.drawable.menu_icon);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // A stored bound device address means a device was paired before, so the statistics screen
        // opens, the Bluetooth service starts and the auto-connect broadcast goes out; an empty
        // address opens the welcome screen instead.
        if (!TextUtils.isEmpty(SharedPreferencesUtils.getBindDeviceAddress(mContext))) {
            setContentViewOfRight(MainEvent.SnoreStatistics);
            mContext.startService(new Intent(mContext, BluetoothService.class));
            Intent intent = new Intent("SnoreCirclebroadcase.conn.auto.device");
            mContext.sendBroadcast(intent);
        } else {
            setContentViewOfRight(MainEvent.Welcome);
        }
        // This runs after the choice above, so a first-time user sees the tutorial on top; the
        // tutorial receives the statistics or welcome index as its old screen through
        // setOldFragment.
        if (SharedPreferencesUtils.IsFirstUser(mContext)) {
            setContentViewOfRight(MainEvent.TUTORIAL);
        }
    }


    /**
     * Made once with the activity; initView adds it, and it is removed for good after a failed
     * snapshot, any exception during a slide, or TRIM_MEMORY_COMPLETE.
     */
    DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {

        @Override
        public void onDrawerClosed(View arg0) {
            // Clearing the image drops the overlay's reference to the blurred bitmap, and the flag
            // makes the next opening take a new snapshot.
            image.setImageResource(0);
            image.setVisibility(View.INVISIBLE);
            statrOpnen = true;
        }

        @Override
        public void onDrawerOpened(View arg0) {

        }

        @Override
        public void onDrawerSlide(View arg0, float slideOffset) {
            // The first slide event of an opening does the snapshot and blur; later events only
            // cross-fade the overlay and the content.
            try {
                if (statrOpnen) {
                    statrOpnen = false;
                    image.setVisibility(View.INVISIBLE);
                    // The snapshot is as large as the root view; a null result means an
                    // OutOfMemoryError, after which the listener is removed and the drawer runs
                    // without the overlay for the rest of this activity.
                    Bitmap bm = convertViewToBitmap(rootView);
                    if (bm == null) {
                        drawer.removeDrawerListener(drawerListener);
                        image.setImageResource(0);
                        image.setVisibility(View.INVISIBLE);
                        return;
                    }
                    // The snapshot goes through BitmapUtils.scaleBitmap with 6, then blurBitmap
                    // with radius 10; blurBitmap recycles cutimg, so only the blurred result may
                    // be used afterwards.
                    final Bitmap cutimg = BitmapUtils.scaleBitmap(bm, 6);
                    bitmap = blurBitmap(cutimg, 10.0f);
                    // The overlay is set visible through the handler, so it appears only after
                    // this callback has returned.
                    Message msg = new Message();
                    msg.obj = bitmap;
                    han.sendMessage(msg);
                } else {
                    // The overlay and the content get complementary alphas: at offset 0.3 the
                    // overlay is at 0.3 and the content at 0.7; fully open, 1.0 hides the content
                    // completely.
                    image.setAlpha(slideOffset);
                    rootView.setAlpha(1.00f - slideOffset);
                    if (slideOffset > 0 && image.getVisibility() != View.VISIBLE) {
                        image.setVisibility(View.VISIBLE);
                    }
                    // A slide that returns to offset 0 without a close callback still re-arms the
                    // snapshot for the next opening.
                    if (slideOffset <= 0)
                        statrOpnen = true;

                }
            }catch (Exception e){
                // Any failure during a slide, from the snapshot, the blur or the alpha updates,
                // removes the listener for the rest of this activity's life.
                e.printStackTrace();
                drawer.removeDrawerListener(drawerListener);
            }
        }

        @Override
        public void onDrawerStateChanged(int arg0) {

        }

    };


    private float slide = 25F;


    /**
     * View 转换位图
     *
     * @param view
     * @return
     */
    public Bitmap convertViewToBitmap(View view) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * The left button opens the drawer, and the first right button always goes to the statistics
     * screen.
     */
    @Override
    protected void onTitleBtnOnClickListener(int btn, View view) {
        if (btn == LEFTBTN) {

            drawer.openDrawer(Gravity.START);

        } else if (btn == RIGHTBTN1) {
            setContentViewOfRight(MainEvent.SnoreStatistics);
        } else if (btn == RIGHTBTN2) {
            // The second title button depends on the current screen. Graphs ("1") go to the
            // calendar, and the snore screen ("0") asks for confirmation before posting the delete
            // event. Export ("3") and My device ("5") show it as home. Anything else opens the graphs.
            if (fragmentManager.findFragmentByTag("1") != null) {
                setContentViewOfRight(MainEvent.Calendar);
            } else if (fragmentManager.findFragmentByTag("0") != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.areyou);
                builder.setPositiveButton(R.string.deletingmeasurement, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // No branch of this activity's String handler matches this text, so it
                        // goes to other subscribers, such as the snore screen that is open.
                        EventBus.getDefault().post("SnoreCircledata_delete");
                    }
                });

                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.show();
            } else if (fragmentManager.findFragmentByTag("3") != null || fragmentManager.findFragmentByTag("5") != null) {
                setContentViewOfRight(MainEvent.SnoreStatistics);
            } else
                setContentViewOfRight(MainEvent.GraphicalView);
        }
    }

    /**
     * One row per drawer group, in menu order; only the length of each row is read, in
     * onGroupClick, to tell a plain item (length 1) from the last group with seven entries. The
     * row position is also used directly as the screen index, so rows 0 to 5 must stay in the same
     * order as the matching MainEvent indexes.
     */
    private int[][] array = new int[][]{
            new int[]{R.string.menuss},
            new int[]{R.string.menugv},
            new int[]{R.string.menuc},
            new int[]{R.string.menue},
            new int[]{R.string.menus},
            new int[]{R.string.menumd},
            new int[]{R.string.menuex, R.string.menui, R.string.menut, R.string.menus, R.string.menufaq, R.string.menurta, R.string.menutou}};

    /**
     * 初始化界面
     */
    private void initView() {
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        rootView = findViewById(R.id.root);
        drawer.addDrawerListener(drawerListener);
        // A scrim color of 0 is fully transparent, so the drawer does not dim the content; the
        // blurred overlay is the only effect.
        drawer.setScrimColor(0);
        image = (ImageView) findViewById(R.id.image);


        expandableListView = (ExpandableListView) findView(R.id.expandableListView);
        expandableListView.setAdapter(new MenuAdapter(mContext));
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                try {
                    // getChildAt counts the rows now laid out on screen, child rows included, so
                    // this finds the group's row only when no expanded children come before it and
                    // the list is scrolled to the top; a miss is only logged.
                    ImageView imageView = (ImageView) expandableListView.getChildAt(groupPosition).findViewById(R.id.imageView3);
                    imageView.setImageResource(R.drawable.arrow_up_thin);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                try {
                    ImageView imageView = (ImageView) expandableListView.getChildAt(groupPosition).findViewById(R.id.imageView3);
                    imageView.setImageResource(R.drawable.arrow_dwon_thin);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning false keeps the list's own expand and collapse. A group with several
                // entries only expands, while a single-entry group opens the screen whose index
                // equals its position and closes the drawer, so group 2 opens index 2.
                if (array[groupPosition].length > 1) {
                    return false;
                }
                setContentViewOfRight(groupPosition);
                drawer.closeDrawer(Gravity.START);
                return false;
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Children belong to the last group, so index = group + child + 1; with group 6,
                // child 2 gives 6 + 2 + 1 = 9 and the first child gives 7.
                setContentViewOfRight(groupPosition + childPosition + 1);
                drawer.closeDrawer(Gravity.START);
                return false;
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * One Bundle instance is given as arguments to most fragments and is never filled in this
     * class, so every fragment that gets it shares the same object.
     */
    private Bundle bundleFragment = new Bundle();
    /**
     * Starts at -1 so that the first call never matches the same-screen check and always places a
     * fragment.
     */
    private int currentFragment = -1;

    /**
     * 总控制，设置Fragment装载点
     *
     * @param index
     */
    private synchronized void setContentViewOfRight(int index) {
        // The overlay is hidden before the early return, so a menu tap on the screen already shown
        // still clears the blur.
        if (image.getVisibility() == View.VISIBLE) {
            image.setVisibility(View.INVISIBLE);
        }

        if (currentFragment == index) {
            return;
        }

        // 10 and 11 open an outside page and leave the screen shown, its title buttons and the
        // window mode as they are.
        switch (index) {
            case MainEvent.RATETHEAPP:
                try {
                    // If no app handles the market URI, startActivity throws
                    // ActivityNotFoundException and the catch opens the same listing as a web page
                    // instead.
                    Uri uri = Uri.parse("market://details?id=com.obbetia.connect.SleepQuiet");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.obbetia.connect.SleepQuiet"));
                    startActivity(intent1);
                }
                return;
            case MainEvent.FAQ:
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(getResources().getString(R.string.faqurl)));
                startActivity(intent);
                return;
        }
        showright();
        // Leaving the wear, countdown or test screen other than onward lets go the link held since
        // the bind from Settings, as the test's Finish does.
        if (currentFragment >= MainEvent.StopperWearFragment && currentFragment <= MainEvent.StopperAntiSnoreTestFragment && index != currentFragment + 1)
            sendBroadcast(new Intent("SnoreCirclebroadcase.settingout"));
        // Every screen change restores the normal window; only the tutorial case below turns full
        // screen on again.
        full(false);
        transaction = fragmentManager.beginTransaction();
        switch (index) {
            case MainEvent.StopperWearFragment:
                setTitleContent(R.string.menugv);
                setRightBtn1(R.drawable.icon_home);
                setRightBtn2(R.drawable.icon_calendar);
                StopperWearFragment stopperWearFragment = new StopperWearFragment();
                if (!transaction.isEmpty()) {
                    transaction.add(R.id.fragmentcontainer, stopperWearFragment, "" + index);
                } else
                    transaction.replace(R.id.fragmentcontainer, stopperWearFragment, "" + index);
                break;
            case MainEvent.StopperTimingFragment:
                setTitleContent(R.string.menugv);
                setRightBtn1(R.drawable.icon_home);
                setRightBtn2(R.drawable.icon_calendar);
                StopperTimingFragment stopperTimingFragment = new StopperTimingFragment();
                if (!transaction.isEmpty()) {
                    transaction.add(R.id.fragmentcontainer, stopperTimingFragment, "" + index);
                } else
                    transaction.replace(R.id.fragmentcontainer, stopperTimingFragment, "" + index);
                break;
            case MainEvent.StopperAntiSnoreTestFragment:
                setTitleContent(R.string.menugv);
                setRightBtn1(R.drawable.icon_home);
                setRightBtn2(R.drawable.icon_calendar);
                StopperAntiSnoreTestFragment stopperAntiSnoreTestFragment = new StopperAntiSnoreTestFragment();
                if (!transaction.isEmpty()) {
                    transaction.add(R.id.fragmentcontainer, stopperAntiSnoreTestFragment, "" + index);
                } else
                    transaction.replace(R.id.fragmentcontainer, stopperAntiSnoreTestFragment, "" + index);
                break;
            case MainEvent.MyDiary:
                setRightHide();
                setTitleContent(R.string.mydiary);
                MyDiaryFragment myDiaryFragment = new MyDiaryFragment();
                myDiaryFragment.setArguments(bundleFragment);
                if (!transaction.isEmpty()) {
                    transaction.add(R.id.fragmentcontainer, myDiaryFragment, "" + index);
                } else
                    transaction.replace(R.id.fragmentcontainer, myDiaryFragment, "" + index);
                break;
            case MainEvent.Welcome:
                setTitleContent(R.string.welcome);
                setRightHide();
                WelcomeFragment welcomeFragment = new WelcomeFragment();
                welcomeFragment.setArguments(bundleFragment);
                if (!transaction.isEmpty()) {
                    transaction.add(R.id.fragmentcontainer, welcomeFragment, "" + index);
                } else
                    transaction.replace(R.id.fragmentcontainer, welcomeFragment, "" + index);
                break;
            case MainEvent.SearchDevices:
                setRightHide();
                setTitleContent(R.string.welcome);
                SearchFragmengt searchFragmengt = new SearchFragmengt();
                searchFragmengt.setArguments(bundleFragment);
                if (!transaction.isEmpty()) {
                    transaction.add(R.id.fragmentcontainer, searchFragmengt, "" + index);
                } else
                    transaction.replace(R.id.fragmentcontainer, searchFragmengt, "" + index);
                break;
            case MainEvent.TUTORIAL:
                full(true);
                setRightHide();
                // The tutorial takes the whole screen: full screen on, right buttons hidden and
                // the title bar gone; it receives currentFragment, the screen being left, as its
                // old screen.
                Rtitle_bar.setVisibility(View.GONE);
                setTitleContent(R.string.menut);
                TutorialFragment3 tutorialFragment = new TutorialFragment3();
                tutorialFragment.setOldFragment(currentFragment);
                tutorialFragment.setArguments(bundleFragment);
                transaction.setCustomAnimations(
                        android.R.animator.fade_in,
                        android.R.animator.fade_out
                );
                if (!transaction.isEmpty()) {
                    transaction.add(R.id.fragmentcontainer, tutorialFragment, "" + index);
                } else
                    transaction.replace(R.id.fragmentcontainer, tutorialFragment, "" + index);
                break;
            case MainEvent.SnoreStatistics:

                setTitleContent(R.string.menuss);
                SnoreFragment snoreFragment = new SnoreFragment();
                snoreFragment.setArguments(bundleFragment);
                if (!transaction.isEmpty()) {
                    transaction.add(R.id.fragmentcontainer, snoreFragment, "" + index);
                } else if (getFragmentManager().findFragmentByTag("" + index) == null)
                    transaction.replace(R.id.fragmentcontainer, snoreFragment, "" + index);
                break;
            case MainEvent.REFERENCEVALUES:
                setRightHide();
                hinright();
                setTitleContent(R.string.menurv);
                ReferenceValuesFragment referenceValuesFragment = new ReferenceValuesFragment();
                referenceValuesFragment.setArguments(bundleFragment);
                if (!transaction.isEmpty()) {
                    transaction.add(R.id.fragmentcontainer, referenceValuesFragment, "" + index);
                } else
                    transaction.replace(R.id.fragmentcontainer, referenceValuesFragment, "" + index);
                break;
            case MainEvent.LEGALNOTICE:
                setRightHide();
                hinright();
                setTitleContent(R.string.menutou);
                LegalNoticeFragment sLegalNoticeFragment = new LegalNoticeFragment();
                if (!transaction.isEmpty()) {
                    transaction.add(R.id.fragmentcontainer, sLegalNoticeFragment, "" + index);
                } else
                    transaction.replace(R.id.fragmentcontainer, sLegalNoticeFragment, "" + index);
                break;
            case MainEvent.CONTACT:
                setRightHide();
                hinright();
                setTitleContent(R.string.menus);
                ContactFragment contactFragment = new ContactFragment();
                // A fade transition is set for this one screen, and the tutorial case sets custom
                // fade animators; all the other screens switch without one.
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                if (!transaction.isEmpty()) {
                    transaction.add(R.id.fragmentcontainer, contactFragment, "" + index);
                } else
                    transaction.replace(R.id.fragmentcontainer, contactFragment, "" + index);
                break;
            case MainEvent.SENDFEEDBACK:
                setRightHide();
                hinright();
                setTitleContent(R.string.menusf);
                SendFeedBackFragment sendFeedBackFragment = new SendFeedBackFragment();
                if (!transaction.isEmpty()) {
                    transaction.add(R.id.fragmentcontainer, sendFeedBackFragment, "" + index);
                } else
                    transaction.replace(R.id.fragmentcontainer, sendFeedBackFragment, "" + index);
                break;
            case MainEvent.GraphicalView:

                setTitleContent(R.string.menugv);
                setRightBtn1(R.drawable.icon_home);
                setRightBtn2(R.drawable.icon_calendar);
                GraphicalFragment graphicalFragment = new GraphicalFragment();
                graphicalFragment.setArguments(bundleFragment);
                if (!transaction.isEmpty()) {
                    transaction.add(R.id.fragmentcontainer, graphicalFragment, "" + index);
                } else
                    transaction.replace(R.id.fragmentcontainer, graphicalFragment, "" + index);
                break;
            case MainEvent.Calendar:
                setTitleContent(R.string.menuc);
                setRightBtn1(R.drawable.icon_home);
                setRightBtn2(R.drawable.icon_grah);
                CalendarFragment calendarFragment = new CalendarFragment();
                calendarFragment.setArguments(bundleFragment);
                if (!transaction.isEmpty()) {
                    transaction.add(R.id.fragmentcontainer, calendarFragment, "" + index);
                } else
                    transaction.replace(R.id.fragmentcontainer, calendarFragment, "" + index);
                break;
            case MainEvent.Export:
                setRightHide();
                setTitleContent(R.string.menue);
                // setRightHide hides both right buttons and only the second comes back, as a home
                // icon; the title handler turns it into a move to statistics because fragment "3"
                // is present.
                setRightBtn2(R.drawable.icon_home);
                ExportFragment exportFragment = new ExportFragment();
                if (!transaction.isEmpty()) {
                    transaction.add(R.id.fragmentcontainer, exportFragment, "" + index);
                } else
                    transaction.replace(R.id.fragmentcontainer, exportFragment, "" + index);
                break;
            case MainEvent.SnoreInforStatistics:
                setTitleContent(R.string.menuss);
                setRightHide();
                break;
            case MainEvent.Settings:
                setTitleContent(R.string.menuse);
                setRightBtn1(R.drawable.icon_home);
                setRightBtn2(R.drawable.icon_grah);
                SettingsFragment settingsFragment = new SettingsFragment();
                settingsFragment.setArguments(bundleFragment);
                if (!transaction.isEmpty()) {
                    transaction.add(R.id.fragmentcontainer, settingsFragment, "" + index);
                } else
                    transaction.replace(R.id.fragmentcontainer, settingsFragment, "" + index);
                break;
            case MainEvent.MyDevice:
                setTitleContent(R.string.menumd);
                setRightBtn2(R.drawable.icon_home);
                MyDeviceFragment myDeviceFragment = new MyDeviceFragment();
                myDeviceFragment.setArguments(bundleFragment);
                if (!transaction.isEmpty()) {
                    transaction.add(R.id.fragmentcontainer, myDeviceFragment, "" + index);
                } else
                    transaction.replace(R.id.fragmentcontainer, myDeviceFragment, "" + index);
                break;
        }

        // Recorded before commit so the early return above sees the new screen on the next call.
        // This includes 22, which places no fragment.
        currentFragment = index;
        // commit only schedules the transaction, so a findFragmentByTag call made right after this
        // may not yet see the new fragment.
        transaction.commit();
        if (image.getVisibility() == View.VISIBLE) {
            image.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * String类型的消息
     *
     * @param s
     */
    public void onEventMainThread(String s) {
        if (s.equals("close"))
            drawer.openDrawer(Gravity.START);
        else if (s.equals("star"))
            drawer.openDrawer(Gravity.START);
        else if (s.equals("finsh"))
            setContentViewOfRight(MainEvent.SnoreStatistics);
        else if (s.equals("showdelete")) {
            setRightBtn2(R.drawable.delete1);
        } else if (s.equals("dismisssdelete")) {
            hinright();
        }
    }

    /**
     * EventBus 传递过来的消息
     *
     * @param event
     */
    public void onEventMainThread(MainEvent event) {
        // This takes the same path as menu clicks, so an event for the screen already shown does
        // nothing.
        setContentViewOfRight(event.getIndex());
    }


    /**
     * 重写Back键
     */
    @Override
    public void onBackPressed() {
        // An open drawer is closed first; otherwise the overridden finish below decides whether to
        // leave or go back to statistics.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else
            finish();
    }


    @Override
    public void onClick(View v) {
        // Only the view with id imageView is handled, and it closes the drawer; other ids fall
        // through with no effect.
        switch (v.getId()) {
            case R.id.imageView:
                drawer.closeDrawer(Gravity.START);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching this activity once it is
        // being destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {

    }


    /**
     * True sets FLAG_FULLSCREEN through the window attributes and adds a translucent status bar;
     * false clears both, so the two branches undo each other.
     */
    private void full(boolean enable) {
        if (enable) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attr);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 高斯模糊实现
     *
     * @param bitmap
     * @return
     */
    public Bitmap blurBitmap(Bitmap bitmap, float radio) {

        if (bitmap == null)
            return null;

        //Let's create an empty bitmap with the same size of the bitmap we want to blur
        Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        //Instantiate a new Renderscript
        RenderScript rs = RenderScript.create(getApplicationContext());

        //Create an Intrinsic Blur Script using the Renderscript
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        //Create the Allocations (in/out) with the Renderscript and the in/out bitmaps
        Allocation allIn = Allocation.createFromBitmap(rs, bitmap);
        // The output allocation wraps outBitmap, and forEach writes the blurred pixels into it
        // before copyTo brings them back into the bitmap.
        Allocation allOut = Allocation.createFromBitmap(rs, outBitmap);

        //Set the radius of the blur
        blurScript.setRadius(radio);

        //Perform the Renderscript
        blurScript.setInput(allIn);
        blurScript.forEach(allOut);

        //Copy the final bitmap created by the out Allocation to the outBitmap
        allOut.copyTo(outBitmap);

        //recycle the original bitmap
        bitmap.recycle();

        //After finishing everything, we destroy the Renderscript.
        rs.destroy();

        return outBitmap;


    }


    /**
     * back
     */
    public void finish() {
        if (currentFragment == MainEvent.SnoreStatistics || currentFragment == MainEvent.Welcome) {
            sendBroadcast(new Intent("SnoreCirclebroadcase.disconnection"));
            stopService(new Intent(mContext, BluetoothService.class));
            mContext.stopService(new Intent(mContext, SearchService.class));
            super.finish();
            System.exit(0);
            System.gc();
        } else
            EventBus.getDefault().post(new MainEvent(MainEvent.SnoreStatistics));
    }


    /**
     * Only on Android 6.0 and later, when write access to external storage is missing, it asks for
     * it with request code 1102, the same code that onRequestPermissionsResult checks.
     */
    private void request() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1102);
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1102 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            EventBus.getDefault().post(new EventBusPermission(1102));
        }
    }
}

/*
 * Screen for choosing files to send, with a ViewPager of file-list fragments kept in step with a
 * TabHost. Page and tab 0 hold the device storage. Page and tab 1 hold the SD card, but the page
 * exists only when getExternalSdCardPath finds a mounted card; otherwise the second tab is shown
 * greyed out and disabled. Each page's fragment gets a send listener that forwards non-empty URI
 * lists to sendTjet. getFragment returns whichever page is showing, and picking a page or a tab
 * moves the other to the same index.
 */
package jp.co.selletor.tjetservice.custom.view.menu;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.transferjetutility.R;

/**
 * 送信するファイル選択
 */
public class SendFileActivity extends SendFileAbstractActivity {
    /** ログ用タグ */
    private static final String TAG = SendFileActivity.class.getSimpleName();

    /** fstabファイルのマウントポイント情報 */
    private static final String FSTAB_ITEM_DEV_MOUNT = "dev_mount";

    /** fstabファイルのマウントポイント情報 */
    private static final String FSTAB_ITEM_FUSE_MOUNT = "fuse_mount";

    /** ディレクトリパス：SDカード */
    private static final String DIR_PATH_STRAGE_SDCARD1 = "/storage/sdcard1";

    /** ディレクトリパス：外部SDカード */
    private static final String DIR_PATH_STRAGE_EXTSDCARD = "/storage/extSdCard";

    /**
     * /system/etc/vold.fstab
     */
    private static final String FILE_PATH_FSTAB = "/system/etc/vold.fstab";

    /**
     * /proc/mounts
     */
    private static final String DIR_PATH_PROC_MOUNTS = "/proc/mounts";

    /** device内SDカードのビューページリスト上のインデックス */
    private static final int EXTERNAL_STORAGE_INDEX = 0;

    /** 装着されたSDカードのビューページリスト上のインデックス */
    private static final int SD_STORAGE_INDEX = 1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_file);

        // ViewPaga要件の生成
        List<ViewPagerItem> list = new ArrayList<ViewPagerItem>();
        // Fragments may already exist in the FragmentManager, for example after the activity is
        // recreated. Looking them up by the pager's tag lets those instances be reused and rewired
        // with a send listener instead of being created twice.
        FragmentManager fm = getSupportFragmentManager();

        // 端末内ストレージ初期化
        String tag0 = ViewPagerAdapter.makeFragmentName(R.id.pager, 0);
        Fragment f0 = fm.findFragmentByTag(tag0);
        if (f0 == null) {
            list.add(new ViewPagerItem(SendFileInternalStorageFragment.class));
        } else {
            list.add(new ViewPagerItem(f0));
        }

        // getExternalSdCardPath rereads vold.fstab and /proc/mounts on every call. initTabHost
        // calls it again, so the page list and the tab's enabled state rest on two separate reads.
        if(getExternalSdCardPath() != null) {
            // 外部ストレージ初期化
            String tag1 = ViewPagerAdapter.makeFragmentName(R.id.pager, 1);
            Fragment f1 = fm.findFragmentByTag(tag1);
            if (f1 == null) {
                list.add(new ViewPagerItem(SendFileSDCardFragment.class));
            } else {
                list.add(new ViewPagerItem(f1));
            }
        }

        // The pager must be set up before initTabHost, whose tab listener looks up the pager and
        // moves it to the chosen index.
        initViewPager(list);
        initTabHost();
        initActionBar(R.layout.actionbar_send_file);

    }

    private void initViewPager(List<ViewPagerItem> list) {
        // ViewPagerの生成
        FragmentManager fm = getSupportFragmentManager();
        final ViewPagerAdapter adapter = new ViewPagerAdapter(fm, list);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        // Swiping to a page selects the tab with the same index. When the index changes, the
        // TabHost's tab-change listener also runs and recolours the tabs. The fragment is then
        // told it is now the current one.
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
                tabHost.setCurrentTab(position);
                FileListViewFragment fragment = (FileListViewFragment) adapter.getItem(position);
                fragment.setCurrentFlagment();
            }
        });
    }

    private void initTabHost() {
        TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup is needed before tabs can be added to a TabHost that is found by id rather than
        // hosted by a TabActivity.
        tabHost.setup();

        // 端末タブ項目の登録
        setTabSpec(tabHost, 0);
        setTabItems(0, R.color.send_file_tabber_active_color, R.color.send_file_tab_text_active_color, R.drawable.ic_phone);

        // SDカードタブ項目の登録
        setTabSpec(tabHost, 1);
        if (getExternalSdCardPath() != null) {
            setTabItems(1, R.color.send_file_tabber_not_active_color, R.color.send_file_tab_text_not_active_color, R.drawable.ic_sd);
        } else {
            // Disabling the tab view stops it being touched, which keeps the tab listener from
            // asking the pager for a page 1 that does not exist.
            tabHost.getTabWidget().getChildAt(1).setEnabled(false);
            setTabItems(1, R.color.send_file_tabber_not_active_color, R.color.send_file_tab_text_not_active_color, R.drawable.ic_sd_grayout);
        }

        TabWidget tabWidget = (TabWidget) findViewById(android.R.id.tabs);
        tabWidget.setStripEnabled(false); // 縦線非表示
        tabWidget.setShowDividers(TabWidget.SHOW_DIVIDER_NONE); // 横線非表示

        setActionBarShadow(tabHost);

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            
            @Override
            public void onTabChanged(String tabId) {
                //タブがタッチされたときに呼び出されるリスナー登録
                ViewPager pager = (ViewPager) findViewById(R.id.pager);
                // The tab id is the index turned into a string in setTabSpec, so "0" or "1" parses
                // back to the page index.
                int index = Integer.valueOf(tabId);
                pager.setCurrentItem(index);

                // Every tab change repaints both tabs: the chosen one gets the active colours and
                // the other gets the inactive ones.
                if (index == 0) {
                    // 端末タブタッチ
                    setTabItems(0, R.color.send_file_tabber_active_color, R.color.send_file_tab_text_active_color, R.drawable.ic_phone);
                    setTabItems(1, R.color.send_file_tabber_not_active_color, R.color.send_file_tab_text_not_active_color, R.drawable.ic_sd);
                } else {
                    // SDカードタブタッチ
                    setTabItems(0, R.color.send_file_tabber_not_active_color, R.color.send_file_tab_text_not_active_color, R.drawable.ic_phone);
                    setTabItems(1, R.color.send_file_tabber_active_color, R.color.send_file_tab_text_active_color, R.drawable.ic_sd);
                }
            }
        });
    }

    /**
     * resourceId is the tab index, 0 or 1. It is used as the tab's id string, to pick its label
     * from TAB_STRINGS, and to find the tab view whose icon is made visible.
     */
    private void setTabSpec(TabHost tabHost, int resourceId) {
        final int[] TAB_STRINGS = {
                R.string.TAB_ITEM_BUILTIN_STORAGE,
                R.string.TAB_ITEM_SD_STORAGE
        };

        TabHost.TabSpec spec = tabHost.newTabSpec(String.valueOf(resourceId))
                .setIndicator(getString(TAB_STRINGS[resourceId])).setContent(android.R.id.tabcontent);
        tabHost.addTab(spec);

        ((ImageView) tabHost.getTabWidget().getChildAt(resourceId).findViewById(android.R.id.icon)).setVisibility(View.VISIBLE);
    }

    /**
     * Sets the background colour, title text colour and icon of the tab view at index. Callers
     * pass colour and drawable resource ids, which are resolved here.
     */
    private void setTabItems(int index, int backgroundcolor, int textcolor, int icon) {
        TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);

        tabHost.getTabWidget().getChildAt(index).setBackgroundColor(getResources().getColor(backgroundcolor));

        TextView pohoneTextView = (TextView) tabHost.getTabWidget().getChildAt(index).findViewById(android.R.id.title);
        pohoneTextView.setTextColor(getResources().getColor(textcolor));

        ImageView phoneIconView = (ImageView) tabHost.getTabWidget().getChildAt(index).findViewById(android.R.id.icon);
        phoneIconView.setImageResource(icon);
    }

    @SuppressLint("NewApi")
    private void setActionBarShadow(TabHost tabHost) {
        // From Lollipop on, elevation is removed from the action bar and given to the tab host
        // instead, so the shadow appears below the tabs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // タブのマテリアルデザインで消える影を補正
            float defaultActionBarElevation = 0.0f;

            getActionBar().setElevation(defaultActionBarElevation);

            float defaultTabBarElevation = 4.0f;
            float density = getResources().getDisplayMetrics().density;

            // setElevationの引数はpx単位なので、引数dpをdensityで乗算する
            tabHost.setElevation(defaultTabBarElevation * density);
        }
    }

    private static class ViewPagerAdapter extends FragmentPagerAdapter {
        private List<ViewPagerItem> list;
        /**
         * These pieces rebuild the tag that FragmentPagerAdapter gives to each page fragment, so
         * onCreate can find fragments that already exist.
         */
        private static final String ANDROID_SWITCHER = "android:switcher";
        private static final String SEPARATOR = ":";

        public ViewPagerAdapter(FragmentManager fm, List<ViewPagerItem> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public Fragment getItem(int position) {
            // Pages come from the list built in onCreate, so getItem returns those fragment
            // instances rather than creating new ones. Position must be below getCount.
            return list.get(position).fragment;
        }

        @Override
        public int getCount() {
            return list.size();
        }
        
        public static String makeFragmentName(int viewId, long id) {
            // For example, viewId set to the pager id and id 1 gives "android:switcher:<pager
            // id>:1".
            return ANDROID_SWITCHER + SEPARATOR + viewId + SEPARATOR + id;
          }

    }

    private class ViewPagerItem {
        private FileListViewFragment fragment;
        /**
         * A new fragment is made here and wrapped by the constructor below.
         */
        public ViewPagerItem(Class<?> klass) {
            this(Fragment.instantiate(SendFileActivity.this, klass.getName()));
        }

        /**
         * This constructor wraps a new or an existing fragment and registers the send listener;
         * an empty URI list is only logged and nothing is sent.
         */
        public ViewPagerItem(Fragment fragment) {
            // Both the cast here and the casts in onPageSelected require every page fragment to be
            // a FileListViewFragment.
            this.fragment = (FileListViewFragment) fragment;
            this.fragment.setOnSendListener(new FileListViewFragment.OnSendListener() {

                @Override
                public void OnSend(List<Uri> list) {
                    if (list.size() == 0) {
                        TjetLog.d(TAG, "送信対象なし");
                    } else {
                        TjetLog.d(TAG, "送信対開始");
                        sendTjet(list);
                    }

                }
            });
        }
    }

    /**
     * 外部ストレージのパスを取得する
     */
    public static String getExternalSdCardPath() {
        ArrayList<String> paths = new ArrayList<String>();
        Scanner scanner = null;

        try {
            // 外部ストレージのパスをvold.fstabから取得する
            File file = new File(FILE_PATH_FSTAB);
            // If vold.fstab cannot be opened, the catch block leaves paths empty, and the fallback
            // list below is used.
            scanner = new Scanner(new FileInputStream(file));

            // fstabの各行でループ
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                // Only lines starting with dev_mount or fuse_mount are read. Tabs become spaces,
                // and the line is split on runs of whitespace. In "dev_mount sdcard
                // /storage/sdcard1 auto", for example, part[2] is "/storage/sdcard1". Lines with
                // fewer than three fields are skipped.
                if (line.startsWith(FSTAB_ITEM_DEV_MOUNT)
                || line.startsWith(FSTAB_ITEM_FUSE_MOUNT)) {
                    // 先頭にdev_mountorfuse_mountの行は要素間をタブでつなげているのでスペースに直して分割する。
                    // dev_mount項目の３番目の要素がマウントポイント。
                    String[] part = line.replaceAll(SendFileConstants.STRING_TAB, SendFileConstants.STRING_SPACE)
                            .trim().split("\\s+");
                    if (part.length < 3) {
                        continue;
                    }
                    String path = part[2];
                    paths.add(path);
                }
            }
        } catch (FileNotFoundException e) {
            // fstabの取得失敗
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }

        // With no mount points from fstab, the two fixed paths are tried instead.
        if (paths.isEmpty()) {
            getDefaultSdCardPath(paths);
        }

        // When the primary external storage cannot be removed, it counts as built-in storage. Its
        // path is dropped so that it is not offered as the SD card.
        if (!Environment.isExternalStorageRemovable()) {
            // sdcard0が外部ストレージの場合は除外する
            paths.remove(Environment.getExternalStorageDirectory().getPath());
        }

        // マウントされているポイントの中から外部ストレージを返す
        List<String> mountSdCardPaths = new ArrayList<String>();
        // Each candidate is checked against /proc/mounts, which is read once for every path. The
        // first mounted path, in the order found, is returned. If none is mounted, the result is
        // null, which callers take to mean that no SD card is present.
        for (String path : paths) {
            if (isMounted(path)) {
                mountSdCardPaths.add(path);
            }
        }

        String mountSdCardPath = null;
        // 見つかったパスの中から最初のものを返す
        if (mountSdCardPaths.size() > 0) {
            mountSdCardPath = mountSdCardPaths.get(0);
        }
        return mountSdCardPath;
    }

    /**
     * 外部ストレージの場所が特定できなかった場合、よく利用して場所で補完する
     */
    private static void getDefaultSdCardPath(ArrayList<String> paths) {
        // /storage/sdcard1 is tried first and /storage/extSdCard second. That order decides which
        // path wins when both are mounted.
        String[] sdCardPath = {
                DIR_PATH_STRAGE_SDCARD1,
                DIR_PATH_STRAGE_EXTSDCARD,
        };
        for (int i = 0; i < sdCardPath.length; i++) {
            paths.add(sdCardPath[i]);
        }
    }

    /**
     * 指定したパスがマウントされているかを取得する
     *
     * @return マウントされていたらtrue。それ以外はfalse。
     */
    public static boolean isMounted(String mountPoint) {
        boolean isMounted = false;
        Scanner scanner = null;

        try {
            // マウントポイント一覧を取得
            File file = new File(DIR_PATH_PROC_MOUNTS);
            scanner = new Scanner(new FileInputStream(file));

            // 各マウントポイントにmountPointが含まれているかチェック
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                // This is a plain substring test on each line of /proc/mounts, stopping at the
                // first match. If the file cannot be read, the result stays false.
                if (line.contains(mountPoint)) {
                    isMounted = true;
                    break;
                }
            }
        } catch (FileNotFoundException e) {
            // マウントポイント一覧が取得できない場合はマウントされていないとみなす
            e.printStackTrace();
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }
        return isMounted;
    }

    @Override
    public Fragment getFragment() {
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // The current pager position indexes the adapter's own list, so this returns the fragment
        // of the page being shown.
        int index = pager.getCurrentItem();    
        ViewPagerAdapter adapter = (ViewPagerAdapter) pager.getAdapter();
        Fragment fragment = adapter.getItem(index);
        return fragment;
    }
}

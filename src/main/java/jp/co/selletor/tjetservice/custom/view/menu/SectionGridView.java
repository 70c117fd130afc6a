/*
 * A GridView that rearranges an ArrayAdapter of SectionGridItem so that each header begins at the
 * first column and fills its row. It does this by inserting shared placeholder items into the
 * adapter itself before handing it to GridView. The padding uses the column count captured by the
 * overridden setNumColumns, which starts at 0, so that must be called before setAdapter. The
 * static helpers wrap a cell view in an ItemLayout that can be switched to measure at the parent's
 * full content width.
 */
package jp.co.selletor.tjetservice.custom.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import jp.co.selletor.tjetservice.TjetLog;

/**
 * セクション付きグリッドビュー
 * <p>
 * セクション付きグリッドを作成する場合、ヘッダーのレイアウトは各セクション毎に設定。<br>
 * ヘッダーはグリッドの最初の列から始めている必要がある。<br>
 * そのため、セクションの区切りが列の途中だった場合には、空データを連結して、強制的に列数を進めている。<br>
 * また、セクションがグリッドの表示範囲外だった場合に、空データを表示させておく必要があるため、
 * セクション区切りに連結した空データとは区別されている。
 */
public class SectionGridView extends GridView {

    /** ログ出力用タグ */
    private static final String TAG = SectionGridView.class.getSimpleName();

    /** セクション区切りに連結する空データ */
    private final SectionGridItem emptyItem = new SectionGridItem() {
        // Both placeholders report isHeader false, so the padding loop never treats an inserted
        // entry as a header. emptyItem pads before a header; emptyHeader fills the rest of a
        // header's row.
        @Override
        public ItemType getType() {
            return ItemType.ITEM_EMPTY;
        }

        @Override
        public boolean isHeader() {
            return false;
        }

        @Override
        public boolean isHeaderEmpty() {
            return false;
        }

        @Override
        public boolean isItem() {
            return false;
        }

        @Override
        public boolean isItemEmpty() {
            return true;
        }
    };
    /** ヘッダーの空データ */
    private final SectionGridItem emptyHeader = new SectionGridItem() {
        @Override
        public ItemType getType() {
            return ItemType.HEADER_EMPTY;
        }

        @Override
        public boolean isHeader() {
            return false;
        }

        @Override
        public boolean isHeaderEmpty() {
            return true;
        }

        @Override
        public boolean isItem() {
            return false;
        }

        @Override
        public boolean isItemEmpty() {
            return false;
        }
    };

    /** グリッド列数 */
    private int numColumns;

    /**
     * コンストラクタ
     * @param context　コンテキスト
     * @param attrs 属性
     */
    public SectionGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TjetLog.d(TAG, "コンストラクタ");
    }

    /**
     * セクショングリッドの表示アレンジ<br>
     */
    @SuppressWarnings("unchecked")
    @Override
    public void setAdapter(ListAdapter adapter) {
        // アダプターがnullならそのまま
        if (adapter == null) {
            super.setAdapter(adapter);
        } else if (adapter.getCount() == 0) {
            // Empty adapters and adapters whose first item isn't a SectionGridItem pass through
            // unchanged. Otherwise the adapter is cast to ArrayAdapter, so section adapters must
            // be ArrayAdapters of SectionGridItem.
            super.setAdapter(adapter);
        } else {
            final Object obj = adapter.getItem(0);
            // 一つ目のデータがSectionのインタフェースを実装していなかったらそのままアダプターを表示
            if (!(obj instanceof SectionGridItem)) {
                super.setAdapter(adapter);
            } else {
                TjetLog.d(TAG, "アイテム数=" + adapter.getCount());
                final ArrayAdapter<SectionGridItem> aa = (ArrayAdapter<SectionGridItem>) adapter;
                // ヘッダーの区切り位置に空データを挿入
                for (int i = 0; i < aa.getCount(); i++) {
                    final SectionGridItem item = aa.getItem(i);
                    if (item.isHeader()) {
                        if ((i % numColumns) > 0) {
                            aa.insert(emptyItem, i);
                        } else {
                            // Adds numColumns-1 header placeholders right after a header in column
                            // 0, so the next real item starts on a new row.
                            for (int j = 1;j < numColumns; j++) {
                                aa.insert(emptyHeader, i + 1);
                            }
                        }
                    }
                }
                super.setAdapter(aa);
            }
        }
    }

    /**
     * カラム数の設定<br>
     */
    @Override
    public void setNumColumns(int numColumns) {
        // Stored because GridView's own column count isn't read here; setAdapter needs this value
        // for the modulo.
        this.numColumns = numColumns;
        TjetLog.d(TAG, "カラム数設定=" + this.numColumns);
        super.setNumColumns(numColumns);
    }

    /**
     * セクションアイテムが管理するFrameLayoutを取得
     * 
     * @param context コンテキスト
     * @param view 親View
     * @param inner 実際のView
     * @return セクション
     */
    public static FrameLayout newFrameLayout(final Context context, final View view,
            final View inner) {
        // The returned frame holds a reference to the given parent view, and that view's width is
        // used once full-width mode is switched on.
        final FrameLayout frame = new ItemLayout(context, view);
        frame.addView(inner);
        return frame;
    }

    /**
     * FullWidthFixedかどうかを設定
     * 
     * @param view
     *            newFrameLayoutから取得した管理用View
     * @param isFullWidthFixed
     *            true=FullWidthFixed, false=normal(onMeasureがsuperだけ)
     */
    public static void setFullWidthFixed(final View view, final boolean isFullWidthFixed) {
        // Views that didn't come from newFrameLayout are silently ignored.
        if (view instanceof ItemLayout) {
            ((ItemLayout) view).setFullWidthFixed(isFullWidthFixed);
        }
    }

    /**
     * セクションアイテム用FrameLayout
     */
    private static class ItemLayout extends FrameLayout {
        /** セクションアイテムが所属する親View */
        private final View parent;

        /** FullWidthFixed状態か否か */
        private boolean isFullWidthFixed;

        /**
         * コンストラクタ
         * 
         * @param context
         *            コンテキスト
         * @param view
         *            親View
         */
        public ItemLayout(final Context context, final View view) {
            super(context);
            parent = view;
            // Starts in normal mode, where onMeasure just passes the specs to FrameLayout.
            isFullWidthFixed = false;
        }

        /** @param isFullWidthFixed FullWidthFixed状態か否か */
        public void setFullWidthFixed(final boolean isFullWidthFixed) {
            this.isFullWidthFixed = isFullWidthFixed;
        }

        /**
         * onMeasureのオーバーライド
         * <p>
         * FullWidthFixed状態の場合、フルサイズにする
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (isFullWidthFixed) {
                // Uses the parent's last measured width minus its horizontal padding and keeps the
                // original mode. For example, a 1080 px parent with 16 px padding on each side
                // gives 1048. Before the parent has been measured, this width is 0.
                final int widthSize = parent.getMeasuredWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize,
                        MeasureSpec.getMode(widthMeasureSpec));
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}

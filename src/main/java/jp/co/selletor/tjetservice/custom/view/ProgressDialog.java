/*
 * Shows a horizontal progress dialog whose title, message, buttons and scale all come from a
 * Bundle of resource ids and transfer details. The constructor sets the style, icon and the
 * optional buttons, which report to the owning fragment, and then calls update. update rebuilds
 * the title with item counts, writes a message with device, file name, size and type lines, and
 * sets the maximum from the file size. setMax and setProgress both halve a long byte count into
 * int range, so a max and a progress given in bytes share one scale. setButtonUncloseable swaps a
 * created button's handler so a press only notifies the fragment and leaves the dialog open.
 */
package jp.co.selletor.tjetservice.custom.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.Locale;

import jp.co.selletor.transferjetutility.R;

/**
 * プログレスダイアログ
 */
public class ProgressDialog extends android.app.ProgressDialog {

    /**
     * Bundle keys read by the constructor and update; callers must store values under exactly
     * these names. An absent int key reads as 0 and an absent string as null.
     */
    protected static final String KEY_TITLE_ID = "dialogTitleId";
    protected static final String KEY_MESSAGE_ID = "dialogMessageId";
    protected static final String KEY_POSITIVE_LABEL_ID = "dialogPositiveLabelId";
    protected static final String KEY_NEGATIVE_LABEL_ID = "dialogNegativeLabelId";
    protected static final String KEY_DEVICE_NAME = "peerDeviceName";
    protected static final String KEY_URI = "URI";
    protected static final String KEY_FILE_NAME = "fileName";
    protected static final String KEY_FILE_TYPE = "mimeType";
    protected static final String KEY_FILE_SIZE = "fileSize";
    protected static final String KEY_MAX_COUNT = "totalCount";
    protected static final String KEY_ITEM_COUNT = "currentCount";

    private Context _context;
    private AbstractProgressFragment _fragment;

    /**
     * コンストラクタ
     * @param fragment スコープ
     * @param arguments					引数Bundle
     */
    public ProgressDialog(AbstractProgressFragment fragment, Bundle arguments) {
        // The fragment must already be attached, because its activity supplies the dialog context
        // and every string lookup.
        super(fragment.getActivity());
        _fragment = fragment;
        _context = _fragment.getActivity();

        // スタイル設定
        this.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.setIndeterminate(false);
        // A null format hides the numeric "current/max" text under the bar, so the halved internal
        // values never appear.
        this.setProgressNumberFormat(null);

        this.setCanceledOnTouchOutside(false);

        // アイコン設定
        this.setIcon(android.R.drawable.ic_dialog_info);

        // タイトル設定
        this.setTitle(_context.getString(arguments.getInt(KEY_TITLE_ID)));

        // 進捗率
        this.setProgress(0);

        // positiveボタン設定
        if (arguments.getInt(KEY_POSITIVE_LABEL_ID)!=-1) {
            // The cast fails unless the fragment implements DialogInterface.OnClickListener, and
            // the rethrow adds a message naming that requirement.
            try {
                this.setButton(DialogInterface.BUTTON_POSITIVE, _context.getString(arguments.getInt(KEY_POSITIVE_LABEL_ID)), (DialogInterface.OnClickListener) _fragment);
            }
            catch (ClassCastException e) {
                throw new ClassCastException(_context.toString() + " must implement DialogInterface.OnClickListener");
            }
        }

        // negativeボタン設定
        if (arguments.getInt(KEY_NEGATIVE_LABEL_ID)!=-1) {
            try {
                this.setButton(DialogInterface.BUTTON_NEGATIVE, _context.getString(arguments.getInt(KEY_NEGATIVE_LABEL_ID)), (DialogInterface.OnClickListener) _fragment);
            }
            catch (ClassCastException e) {
                throw new ClassCastException(_context.toString() + " must implement DialogInterface.OnClickListener");
            }
        }

        // その他設定更新
        update(arguments);
    }

    /**
     * ダイアログ情報更新.
     * @param arguments 引数Bundle
     */
    public void update(Bundle arguments) {
        // タイトル設定
        StringBuilder sb = new StringBuilder();
        sb.append(_context.getString(arguments.getInt(KEY_TITLE_ID)));
        // With a total of 0, "(n)" is added only when the item count is above 0. A total above 1
        // gives "(n/m)", for example item 2 of 5 gives "Title (2/5)". A total of exactly 1 leaves
        // the title plain.
        if (arguments.getInt(KEY_MAX_COUNT)==0) {
            if (arguments.getInt(KEY_ITEM_COUNT)>0) {
                sb.append(" ("+String.valueOf(arguments.getInt(KEY_ITEM_COUNT))+")");
            }
        }
        else if (arguments.getInt(KEY_MAX_COUNT)>1) {
            sb.append(" ("+String.valueOf(arguments.getInt(KEY_ITEM_COUNT))+"/"+String.valueOf(arguments.getInt(KEY_MAX_COUNT))+")");
        }
        this.setTitle(sb.toString());
        // メッセージ設定
        sb = new StringBuilder();
        sb.append(_context.getString(arguments.getInt(KEY_MESSAGE_ID)));
        sb.append("\n");
        sb.append("\n");
        if (arguments.getString(KEY_DEVICE_NAME) != null) {
            // A positive total picks the destination label and a total of 0 picks the source
            // label, each formatted with the peer device name.
            sb.append(_context.getString((arguments.getInt(KEY_MAX_COUNT)>0) ? R.string.ITEM_DESTINATION : R.string.ITEM_SOURCE, arguments.getString(KEY_DEVICE_NAME)));
            sb.append("\n");
        }
        if (arguments.getString(KEY_FILE_NAME) != null) {
            sb.append(_context.getString(R.string.ITEM_FILENAME, arguments.getString(KEY_FILE_NAME)));
            sb.append("\n");
        }
        // The size line is always written. A missing size reads as 0 and shows as "0.00Kbyte".
        sb.append(_context.getString(R.string.ITEM_FILESIZE, convertFileSize(arguments.getLong(KEY_FILE_SIZE))));
        sb.append("  ");
        if (arguments.getString(KEY_FILE_TYPE) != null) {
            sb.append(_context.getString(R.string.ITEM_FILETYPE, arguments.getString(KEY_FILE_TYPE)));
            sb.append("\n");
        }
        this.setMessage(sb.toString());
        // 進捗率最大設定
        this.setMax(arguments.getLong(KEY_FILE_SIZE));
    }

    /**
     * 進捗率最大設定.
     */
    public void setMax(long max) {
        // Halves and masks the value into non-negative int range and floors it at 1 so the maximum
        // is never 0. For example, 3,000,000,000 bytes gives 1,500,000,000, and 0 bytes gives 1.
        super.setMax(Math.max((int)(max >> 1 & 0x7fffffff), 1));
    }

    /**
     * 進捗率設定.
     */
    public void setProgress(long progress) {
        // Zero or negative progress shows as 0. Any positive progress shows as at least 1, so 1
        // byte is not halved down to an empty bar.
        super.setProgress((progress > 0) ? Math.max((int)(progress >> 1 & 0x7fffffff), 1) : 0);
    }

    /**
     * ファイルサイズ文字列編集.
     * @param fileSize							ファイルサイズ
     * @return												ファイルサイズ文字列
     */
    private String convertFileSize(long fileSize) {
        // The thresholds are 1 GiB and 1 MiB, all units are powers of 1024, and the output has two
        // decimals in the default locale. For example, 1,572,864 gives "1.50Mbyte" and 512 gives
        // "0.50Kbyte".
        return (fileSize >= 0x40000000) ? String.format(Locale.getDefault(), "%.2fGbyte", (double)fileSize / 1024 / 1024 / 1024)
                : (fileSize >= 0x100000) ? String.format(Locale.getDefault(), "%.2fMbyte", (double)fileSize / 1024 / 1024)
                : String.format(Locale.getDefault(), "%.2fKbyte", (double)fileSize / 1024 );
    }

    /**
     * ボタン押下時にダイアログを閉じず、フラグメントへ通知のみ行う.
     * @param whichButton ボタン種別
     */
    public void setButtonUncloseable(final int whichButton) {
        // Buttons exist only once the dialog has been created and only if a label was set, so the
        // null check skips other cases.
        Button button = getButton(whichButton);
        if (button != null) {
            button.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View button) {
                    ((DialogInterface.OnClickListener)_fragment).onClick(ProgressDialog.this, whichButton);
                }
            } );
        }
    }
}

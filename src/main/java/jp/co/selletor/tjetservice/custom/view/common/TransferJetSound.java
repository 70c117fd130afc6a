/*
 * Plays one of three bundled sounds once, when the object is constructed, at the notification
 * stream's current volume, and only if the ringer mode is normal and that volume is above zero.
 * The constructor creates a SoundPool and starts an asynchronous load, and onLoadComplete plays
 * the sample once loading succeeds. Before that, the current and maximum volume of seven audio
 * streams are written to the debug log. release frees the pool and does nothing when no pool was
 * created.
 */
package jp.co.selletor.tjetservice.custom.view.common;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import jp.co.selletor.tjetservice.TjetLog;
import jp.co.selletor.transferjetutility.R;

/**
 * TransferJetPort のサウンドを制御するクラス.
 */
public class TransferJetSound implements SoundPool.OnLoadCompleteListener {
    /** TAG */
    private static final String TAG = "TransferJetSound";
    // パターンの配列の順番依存
    /** 触れた時の音. */
    public static final int TOUCH = 0;
    /** 共有完了時の音 */
    public static final int FINISH = 1;
    /** エラー音 */
    public static final int ERROR = 2;
	/** サウンドリソース */
    private static final int[] soundRes = {R.raw.tjc_014_soundpattern1, R.raw.tjc_015_soundpattern2, R.raw.tjc_016_soundpattern3};
    /** SoundPoolオブジェクト.*/
    private SoundPool mSoundPool = null;
    /** Volume比 .*/
    private float mVolumeRate = 0.0f;

    /**
     * コンストラクタ.
     * 鳴動音を鳴らす
     *
     * @param con コンテキスト
     * @param soundPattern 鳴動音パターン
     */
    public TransferJetSound(final Context con, final int soundPattern) {
    	// soundPattern must be TOUCH, FINISH or ERROR, which are the indices 0 to 2 of soundRes;
    	// another value throws ArrayIndexOutOfBoundsException once the load is reached.
    	final AudioManager audioManager = (AudioManager) con.getSystemService(Context.AUDIO_SERVICE);
        // 各サウンドタイプの音量をログ出力
    	dumpStreamVolumes(audioManager);

    	// In silent or vibrate mode no pool is created, so mSoundPool stays null and nothing
    	// plays.
    	if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
 	        // 音量の取得
	        final int rate = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
	        final int max_rate = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);

            // The volume is scaled to the range 0 to 1; for example, 5 of 7 gives about 0.714,
            // used for both channels in onLoadComplete.
            mVolumeRate = (float) rate / (float) max_rate;
            // A volume of zero skips creating the pool, so nothing plays and there is nothing to
            // release.
            if (0 < mVolumeRate) {
    	        // サウンドプールを生成
    	        mSoundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
	            // サウンドファイルロード
	            mSoundPool.load(con, soundRes[soundPattern], 1);

	            // The sound starts only when loading finishes, after the constructor has returned.
	            mSoundPool.setOnLoadCompleteListener(this);
                TjetLog.i(TAG, "Output Volume (" + rate + "/" +max_rate + ")");
            } else {
                TjetLog.i(TAG, "Volume rate is zero.");
            }
		} else {
	        TjetLog.i(TAG, "The silent or vibrate mode.");
	    }
	}

    /**
     * ストリームタイプを文字列変換.
     * @param stream_type ストリームタイプ
     * @return 文字列に変換されたストリームタイプ
     */
    private String streamTypeToString(int stream_type) {
        String s;

        // A type not listed here is rendered with its number, for example STREAM_UNKNOWN(9).
        switch(stream_type) {
        case AudioManager.STREAM_VOICE_CALL:
            s = "STREAM_VOICE_CALL";
            break;

        case AudioManager.STREAM_SYSTEM:
            s = "STREAM_SYSTEM";
            break;

        case AudioManager.STREAM_RING:
            s = "STREAM_RING";
            break;

        case AudioManager.STREAM_MUSIC:
            s = "STREAM_MUSIC";
            break;

        case AudioManager.STREAM_ALARM:
            s = "STREAM_ALARM";
            break;

        case AudioManager.STREAM_NOTIFICATION:
            s = "STREAM_NOTIFICATION";
            break;

        case AudioManager.STREAM_DTMF:
            s = "STREAM_DTMF";
            break;

        default:
            s = "STREAM_UNKNOWN(" + stream_type + ")";
            break;
        }

        return s;
    }

    /**
     * ストリーム音量出力.
     * @param audioManager AudioManager
     * @param stream_type ストリームタイプ
     */
    private void dumpStreamVolume(AudioManager audioManager, int stream_type) {
        int current_volume = audioManager.getStreamVolume(stream_type);
        int max_volume = audioManager.getStreamMaxVolume(stream_type);
        String stream_type_string = this.streamTypeToString(stream_type);

        TjetLog.d(TAG, stream_type_string + " Volume (" + current_volume + "/" + max_volume + ")");
    }

    /**
     * ストリーム音量出力.
     * @param audioManager AudioManager
     */
    private void dumpStreamVolumes(AudioManager audioManager) {
        // Writes debug output only; the values are not used for playback.
        this.dumpStreamVolume(audioManager, AudioManager.STREAM_ALARM);
        this.dumpStreamVolume(audioManager, AudioManager.STREAM_DTMF);
        this.dumpStreamVolume(audioManager, AudioManager.STREAM_MUSIC);
        this.dumpStreamVolume(audioManager, AudioManager.STREAM_NOTIFICATION);
        this.dumpStreamVolume(audioManager, AudioManager.STREAM_RING);
        this.dumpStreamVolume(audioManager, AudioManager.STREAM_SYSTEM);
        this.dumpStreamVolume(audioManager, AudioManager.STREAM_VOICE_CALL);
    }

    /**
     * サウンドリソースのロード終了通知.<br>

     * @param soundPool SoundPool
     * @param sampleId SampleID
     * @param status Status
     */
    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // A SoundPool status of 0 means the sample loaded.
        if (status == 0) {
        	// Priority 1, loop 0 so it plays once, and rate 1.0 for normal speed.
        	soundPool.play(sampleId, mVolumeRate, mVolumeRate, 1, 0, 1.0f);
        } else {
            TjetLog.e(TAG, "A sound resource load failed.");
        }
    }

    /**
     * リソースを解放.
     */
    public void release() {
        if(mSoundPool != null) {
            mSoundPool.release();
            // Clearing the field makes a second release call do nothing.
            mSoundPool = null;
        }
    }
}

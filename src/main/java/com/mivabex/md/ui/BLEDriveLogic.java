/*
 * Maps an integer drive state to the hint text, the hint colour resource and the mode code. States
 * 0 to 7 have fixed mappings, and every other value falls to a default branch. In the text
 * mapping, RECONNECTING (999) gets its own message. The fields modelCode, lastModelCode and
 * lastAdState keep state for callers and are not read by these methods.
 */
package com.mivabex.md.ui;

import com.mivabex.md_lib.R;

public class BLEDriveLogic {

    public interface MyCallBack{
        void onData(String key);
    }

    public final int RECONNECTING = 999;
    public final int DISCONNECTED = -999;

    public int modelCode = 0; //0-sleep,1-待机init，2-aebBraking，3-manual，4-rc, 5-ad,9-手动触发AD，-1未设置
    public int lastModelCode = 0;
    public boolean lastAdState = false;




    /**
     * Only state 5 reads as connected. For example, 999 gives the reconnecting text, while -999
     * gives the not-connected text.
     */
    String getHintString(int state){
        switch (state){
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
                return "未接管";
            case 5:
                return "已连接";
            default:
                return RECONNECTING == state ? "连接断开，重连中...请稍候" : "未连接";
        }
    }

    /**
     * Unlisted states, including RECONNECTING and DISCONNECTED, share the same default colour.
     */
    int getHintColor(int state){

        switch (state){
            case 0:
                return R.color.color_FF567CFE;
            case 1:
                return R.color.color_FF85AFFE;
            case 2:
            case 6:
            case 7:
                return R.color.color_C9D3DB;
            case 3:
                return R.color.color_FFFE7413;
            case 4:
                return R.color.color_FFFFBD00;
            case 5:
                return R.color.color_2FC41E;
            default:
                return R.color.color_FFFF391B;
        }
    }

    int getHintAdColors(boolean isOpen){
        return  isOpen ? R.color.color_FF26C575 : R.color.color_FF797B8A;
    }

    /**
     * States 5, 6 and 7 collapse to mode 5. Anything outside 0 to 7, such as 999, returns -1.
     */
    int getModelCode(int state){
        switch (state){
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
            case 6:
            case 7:
                return 5;
            default:
                return -1;
        }
    }
}

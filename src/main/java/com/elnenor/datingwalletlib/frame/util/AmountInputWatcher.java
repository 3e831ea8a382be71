/*
 * Checks a money amount typed into an EditText and reports through the listener whether it is a
 * nonzero number. It also rewrites the field text to keep at most two decimal places and to turn a
 * lone point into "0.".
 */
package com.elnenor.datingwalletlib.frame.util;

import android.text.TextUtils;
import android.widget.EditText;

public class AmountInputWatcher {

    public OnValidityListener listener;

    public void notifyValid(){
        if(listener != null)
            listener.onValidityChanged(true);
    }
    public void notifyInvalid(){
        if(listener != null)
            listener.onValidityChanged(false);
    }


    /**
     * The listener passed in replaces the stored one on each call. Empty text reports invalid.
     * Other text, apart from a lone point, is parsed: "0" or "0.00" reports invalid and "0.5"
     * reports valid. A lone point reports nothing here.
     */
    public void onAmountChanged(CharSequence s,EditText editText,OnValidityListener listener) {
        this.listener = listener;
        if(TextUtils.isEmpty(s.toString())){
            notifyInvalid();
        }else if(s.toString().trim().substring(0).equals(".")){//判断输入是否只有小数点
            if (!s.toString().contains(".")) {
               if(Double.parseDouble(s.toString()) !=0)//判断数字大小
                    notifyValid();
               else
                   notifyInvalid();
            } else {//用substring截取字符串得到所要的数字大小
                if(s.toString().length() > 2 ){
                    if(Double.parseDouble(s.toString().trim().substring(2,3)) !=0||Double.parseDouble(s.toString().trim().substring(3,4)) !=0)//判断数字大小
                        notifyValid();
                    else
                        notifyInvalid();
                }
            }
        }else{
            if(Double.parseDouble(s.toString()) !=0)
                notifyValid();
            else
                notifyInvalid();
        }

        //判断小数点后是否为2位数字
        if (s.toString().contains(".")) {
            // Digits after the point are counted from its index. "12.345" has 6 characters with
            // the point at 2, so 6-1-2 = 3 digits; it is cut to "12.34" with the cursor at the
            // end.
            if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                s = s.toString().subSequence(0,
                        s.toString().indexOf(".") + 3);
                editText.setText(s);
                editText.setSelection(s.length());
            }
        }
        //如果输入只有小数点，则在前面添加一个0
        if (s.toString().trim().substring(0).equals(".")) {
            s = "0" + s;
            editText.setText(s);
            editText.setSelection(2);
        }

    }

    public  interface OnValidityListener {
        void onValidityChanged(boolean isValid);
    }
}

package com.welranex.tts;

/** UI层接口 */
public interface IUIText2Speech extends IUIActivity {
}

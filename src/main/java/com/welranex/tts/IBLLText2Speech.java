package com.welranex.tts;

/** 业务层接口 */
public interface IBLLText2Speech {
	/** 初始化 */
	void init();

	/** 释放资源 */
	void release();

	/** 播报 */
	void speak(final String speech);
}

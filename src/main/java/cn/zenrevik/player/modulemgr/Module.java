/*
 * ModuleManager calls init on registration and release on shutdown.
 */
package cn.zenrevik.player.modulemgr;

/**
 * 所有的模块都要实现该接口，便于自动管理。
 * 
 * 
 */
public interface Module {
	void init();

	void release();
}

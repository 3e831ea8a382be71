package com.elnenor.beauty.data;

/**
 * This interface only has getters. The only way to duplicate one is Clone from CopyableArgs.
 */
public interface FaceShapeArgs extends CopyableArgs {

	/**
	 * @return 脸型类型
	 */
	int getShapeType();

	/**
	 * @return 整体瘦脸
	 */
	float getWholeFace();

	/**
	 * @return 削脸
	 */
	float getShaveFace();

	/**
	 * @return 瘦脸
	 */
	float getThinFace();

	/**
	 * @return 瘦双颊
	 */
	float getSlimFace();

	/**
	 * @return 额头
	 */
	float getForehead();

	/**
	 * @return 下巴
	 */
	float getChin();

	/**
	 * @return 下颚骨
	 */
	float getLowJaw();

	/**
	 * @return 颧骨
	 */
	float getCheekBones();

}

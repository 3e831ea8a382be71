/*
 * Supplies the built-in face-shape presets for the base resource cache through one lazily created
 * instance. Loading defaults first deletes the cached file when the stored app version code is
 * older than the running one, then returns a fresh list of fifteen presets built in code. The list
 * hooks (create, add, size) work on plain ArrayLists, JSON entries are parsed by ShapeSyncManager,
 * and saving writes nothing.
 */
package app.beauty.shape;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnenor.beauty.data.BeautyDataFactory;
import com.elnenor.beauty.data.IShapeDataImpl;
import com.elnenor.beauty.data.ShapeData2;
import com.elnenor.beauty.data.ShapeInfo;
import com.elnenor.resource.ResourceManager;
import com.elnenor.utils.FileUtil;

import java.util.ArrayList;

import org.json.JSONObject;

import cn.garmevio.tianutils.FileUtils2;
import app.prefs.PrefsStore;

public class ShapeCache extends BaseResCache<ShapeInfo, ArrayList<ShapeInfo>> {
	//region Instance
	public static ShapeCache instance;

	/**
	 * Synchronized on the class, so two threads making the first call through this method still
	 * get one shared object.
	 */
	public static synchronized ShapeCache getInstance() {
		if (instance == null)
			instance = new ShapeCache();
		return instance;
	}
	private ShapeCache() {
	}
	//endregion

	//region Version
	@Override
	protected int getVersion() {
		// Constant 3 handed to the base class through this override.
		return 3;
	}
	//endregion

	//region File
	@Override
	protected String getCacheFilePath(Context context) {
		if (dataPath == null) {
			// The path is built from the music path on the first call and reused afterwards, so a
			// later change of that path is not seen here; the context is not used.
			dataPath = ResourceManager.getInstance().musicPath + "/shape_data.xxxx";
		}
		return dataPath;
	}

	private String dataPath = null;
	//endregion

	@Override
	protected ArrayList<ShapeInfo> loadDefaults(Context context, @Nullable ArrayList<ShapeInfo> originals) {
		PrefsStore.isAbsent(context, "resource_shape_version");
		int oldVersion = PrefsStore.getInt(context, "resource_shape_version");
		// The running version code is stored before the comparison below, under the same key the
		// old value was read from.
		int newVersion = FileUtils2.getAppVersionCode(context);
		PrefsStore.putString(context, "resource_shape_version", String.valueOf(newVersion));
		// the stored version is older than the current one: drop the cached file
		if (oldVersion > 0 && oldVersion < newVersion) {
			// Example: stored 40 with running 41 deletes the file; stored 41 or 42 with running
			// 41, or a stored 0, leaves it.
			FileUtil.deletePath(getCacheFilePath(context));
		}
		// The originals argument is ignored; the result is always the in-code preset list.
		return buildShapeList(context);
	}

	@Override
	protected boolean saveToFile(Context context, ArrayList<ShapeInfo> original) {
		// Persists nothing and reports false on every call.
		return false;
	}

	/**
	 * Each call returns a new list, so a caller can change it without affecting other results.
	 */
	public ArrayList<ShapeInfo> buildShapeList(Context context) {
		ArrayList<ShapeInfo> list = createEmpty();
		list.addAll(buildDefaultShapes(context));
		return list;
	}

	/**
	 * The mode holder is not used; the result is whatever the base cache's getInfos returns.
	 */
	public ArrayList<ShapeInfo> loadCachedShapes(Context context, UserModeHolder modeHolder) {
		return getInfos(context);
	}

	@Override
	public int size(ArrayList<ShapeInfo> infos) {
		// A null list counts as zero entries.
		return infos == null ? 0 : infos.size();
	}

	@Override
	public boolean addInfo(ArrayList<ShapeInfo> res, ShapeInfo info) {
		// Appends without a duplicate check; res must not be null.
		return res.add(info);
	}

	@Override
	public ArrayList<ShapeInfo> createEmpty() {
		return new ArrayList<>();
	}

	@Override
	protected ShapeInfo parseInfo(JSONObject json, boolean prefixUrl) {
		// prefixUrl is passed unchanged to the sync manager's parser.
		return ShapeSyncManager.parseShapeInfo(json, prefixUrl);
	}

	@NonNull
	private ArrayList<ShapeInfo> buildDefaultShapes(Context context) {
		// Fifteen entries in list order, not id order: ids 16 to 22, then 9, 23 to 25 and 32 to
		// 35. A new ShapeInfo is created before each block, so every entry is a separate object.
		ArrayList<ShapeInfo> list = createEmpty();
		ShapeInfo info;
		info = new ShapeInfo();
		info.setDefaultData(true);
		info.setId(16);
		ShapeData2 sd = BeautyDataFactory.createShapeData39Low();
		// Flagged as none, like the id 9 entry further down.
		sd.setNone(true);
		info.setData(sd);
		list.add(info);

		info = new ShapeInfo();
		info.setId(17);
		info.setDefaultData(true);
		sd = BeautyDataFactory.createShapeData39Copy();
		// Ids 17 to 22 set OvalEyes after the factory call; the later entries keep the eye type
		// their factory gives.
		sd.setEyeType(IShapeDataImpl.EyeType.OvalEyes);
		info.setData(sd);
		list.add(info);

		info = new ShapeInfo();
		info.setId(18);
		info.setDefaultData(true);
		sd = BeautyDataFactory.createShapeData40();
		sd.setEyeType(IShapeDataImpl.EyeType.OvalEyes);
		info.setData(sd);
		list.add(info);

		info = new ShapeInfo();
		info.setId(19);
		info.setDefaultData(true);
		sd = BeautyDataFactory.createShapeData41();
		sd.setEyeType(IShapeDataImpl.EyeType.OvalEyes);
		info.setData(sd);
		list.add(info);

		info = new ShapeInfo();
		info.setId(20);
		info.setDefaultData(true);
		sd = BeautyDataFactory.createShapeData42();
		sd.setEyeType(IShapeDataImpl.EyeType.OvalEyes);
		info.setData(sd);
		list.add(info);

		info = new ShapeInfo();
		info.setId(21);
		info.setDefaultData(true);
		sd = BeautyDataFactory.createShapeData43();
		sd.setEyeType(IShapeDataImpl.EyeType.OvalEyes);
		info.setData(sd);
		list.add(info);

		info = new ShapeInfo();
		info.setId(22);
		info.setDefaultData(true);
		sd = BeautyDataFactory.createShapeData44();
		sd.setEyeType(IShapeDataImpl.EyeType.OvalEyes);
		info.setData(sd);
		list.add(info);

		info = new ShapeInfo();
		info.setDefaultData(true);
		info.setId(9);
		// The eight entries from the Male factory methods start here, with this one flagged as
		// none.
		ShapeData2 sm = BeautyDataFactory.createShapeDataMale45Low();
		sm.setNone(true);
		info.setData(sm);
		list.add(info);

		info = new ShapeInfo();
		info.setId(23);
		info.setDefaultData(true);
		info.setData(BeautyDataFactory.createShapeDataMale45Default());
		list.add(info);

		info = new ShapeInfo();
		info.setId(24);
		info.setDefaultData(true);
		info.setData(BeautyDataFactory.createShapeDataMale46());
		list.add(info);

		info = new ShapeInfo();
		info.setId(25);
		info.setDefaultData(true);
		info.setData(BeautyDataFactory.createShapeDataMale47());
		list.add(info);

		info = new ShapeInfo();
		info.setId(32);
		info.setDefaultData(true);
		info.setData(BeautyDataFactory.createShapeDataMale48());
		list.add(info);

		info = new ShapeInfo();
		info.setId(33);
		info.setDefaultData(true);
		info.setData(BeautyDataFactory.createShapeDataMale49());
		list.add(info);

		info = new ShapeInfo();
		info.setId(34);
		info.setDefaultData(true);
		info.setData(BeautyDataFactory.createShapeDataMale50());
		list.add(info);

		info = new ShapeInfo();
		info.setId(35);
		info.setDefaultData(true);
		info.setData(BeautyDataFactory.createShapeDataMale51());
		list.add(info);

		return list;
	}
}

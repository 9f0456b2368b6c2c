package ths.jdp.custom.util.res;

import java.io.File;

/**
 * 路径常量：从本类被加载的位置找 classes 目录（maven 下为 target/classes，war 中为 WEB-INF/classes）。
 * 各路径都以分隔符结尾，调用方直接拼接文件名。
 */
public class Path {

	/** 类路径根目录（classes） */
	private static final File CLASSES = classesDir();

	/** 配置目录 classes/conf/ */
	public static final String CONF_PATH = CLASSES.getAbsolutePath() + File.separator + "conf" + File.separator;

	/** web 应用根目录：war 中为 WEB-INF 的上级；maven 下为 src/main/webapp */
	public static final String ROOT = webRoot().getAbsolutePath() + File.separator;

	/** 报表数据表 XML 目录 conf/report/table/ */
	public static final String REPORTTABLE_PATH = CONF_PATH + "report" + File.separator + "table" + File.separator;

	private static File classesDir() {
		try {
			return new File(Path.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		} catch (Exception e) {
			throw new IllegalStateException("无法确定类路径目录", e);
		}
	}

	private static File webRoot() {
		File parent = CLASSES.getParentFile();
		if (parent != null && "WEB-INF".equals(parent.getName())) {
			return parent.getParentFile();
		}
		// maven: <project>/target/classes -> <project>/src/main/webapp
		File project = parent == null ? null : parent.getParentFile();
		File webapp = new File(project, "src" + File.separator + "main" + File.separator + "webapp");
		return webapp.isDirectory() ? webapp : CLASSES;
	}
}

package cn.zalvotec.base.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日志工具类，采用Log.e()打印，日志标签中带有调用处的文件名、行号和方法名
 */
public class LogUtil {

	/**
	 * 是否打印日志
	 */
	public static boolean sDebugMode = true;

	private static Context sApplicationContext;
    /**
     * Tags seen so far. A tag is added on its first message and the method then calls itself, so
     * that first message is still written.
     */
    private static List<String> mTagList =new ArrayList<String>();

	/**
	 * When false, e() returns before it builds any stack trace.
	 */
	public static void setDebugMode(boolean debugmode){
		sDebugMode = debugmode;
	}

	/**
	 * 设置应用上下文
	 */
	public static void setContext(Context context){
		// Must be set before writeToFile runs; the log directory and the app and package info are
		// all read through this context.
		sApplicationContext = context;
	}
    //写入文件里
    private static void writeToFile(String tag,String msg) {
        //创建文件对象并捕获异常
        if (mTagList.contains(tag)) {
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);//日期格式
            SimpleDateFormat sdf1 = new SimpleDateFormat("yy-MM-dd HH:mm:ss", Locale.ENGLISH);//日期格式
            String time = sdf1.format(date);
            String data = sdf.format(date);
            String externalFilesPath = sApplicationContext.getExternalFilesDir(null).getAbsolutePath();//应用的外部文件目录
            File sdFile = new File(externalFilesPath+"/魔环/");//指定文件存放的目录
            if (!sdFile.exists()) {//如果目录不存在
                sdFile.mkdirs();//新建目录
            }
            // Tags longer than 12 characters get one tab after them and shorter ones get two, so
            // the messages line up roughly in one column.
            if(tag.length()> 12) msg = time + "	tag：" + tag.toString() + "	" + msg.toString() + "\r\n";
            else msg = time + "	tag：" + tag.toString() + "		" + msg.toString() + "\r\n";
            String systemModel = Build.MODEL;//系统型号
            String systemVersion = Build.VERSION.RELEASE;//系统版本号
            String deviceInfo = "手机型号: " + systemModel + "," + "系统版本: " + systemVersion;

            String name="";
            int vercode=0;
            String vername="";
            TimeZone tz = null;
            try {
                vername = sApplicationContext.getPackageManager().getPackageInfo(sApplicationContext.getPackageName(),0).versionName;
                vercode = sApplicationContext.getPackageManager().getPackageInfo(sApplicationContext.getPackageName(), 0).versionCode;
                ApplicationInfo applicationInfo = sApplicationContext.getPackageManager().getApplicationInfo(sApplicationContext.getPackageName(),0);
                name=(String)sApplicationContext.getPackageManager().getApplicationLabel(applicationInfo);//得到应用程序的名称
                tz = TimeZone.getDefault();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String appInfo = "应用名称："+name+ "包名：" + ",版本号："+vercode+",版本名："+vername;
            // Header text: device model, OS version, app version and time zone. It is written only
            // when a day's file is first created.
            String header= deviceInfo+"\r\n"+appInfo +"\r\n时间标准："+tz.getDisplayName()+",时区ID："+tz.getID()+"\r\n";

            File logFile;//日志文件
            try {
                // One file per calendar day, named "mohuanlog" + yyyy-MM-dd + ".txt", so each day
                // starts a new file.
                logFile = new File(sdFile + "/mohuanlog" + data + ".txt");//文件名

                if (!logFile.exists()) {//如果文件不存在则创建新文件
                    logFile.createNewFile();
                    FileOutputStream fos = new FileOutputStream(logFile, true);//打开文件
                    //修改文件内容
                    fos.write(header.getBytes());//写入字符，  getBytes()获得字符数组
                    fos.close();//关闭文件输出流
                }
                //判断文件大小
                FileInputStream fis = new FileInputStream(logFile);
                // available() on a newly opened stream stands in for the file length here.
                long fileSize = fis.available();
                fis.close();
                // 1024 * 1024 * 20 = 20971520 bytes.
                if (fileSize >= (1024 * 1024 * 20)){//20M
                    logFile = new File(sdFile + "/mohuanlog" + data + ".txt");//文件名
                    if (!logFile.exists()) {
                        logFile.createNewFile();
                        FileOutputStream fos = new FileOutputStream(logFile, true);//打开文件
                        //修改文件内容
                        fos.write(header.getBytes());//写入字符，  getBytes()获得字符数组
                        fos.close();//关闭文件输出流
                    }
                }
                FileOutputStream fos = new FileOutputStream(logFile, true);//打开文件
                //修改文件内容
                fos.write(msg.getBytes());//写入字符，  getBytes()获得字符数组
                fos.close();//关闭文件输出流

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            //删除一个月前的日志文件，
            try {
                // Parsing the day string back gives midnight at the start of today, so the cutoff
                // falls on a whole-day boundary.
                Date date1 = sdf.parse(data);
                Long beginTime = date1.getTime();//获得开始时间毫秒数
                long oneday =24*60*60*1000L;//一天的毫秒数
                Long onemonth = 30*oneday;//一个月的毫秒数
                // Midnight minus 30 days minus 1 ms is the last millisecond of the day 31 days
                // back, so the file dated 31 days ago is the one removed. Files for any other days
                // are left alone.
                Long lastTime = beginTime - onemonth-1;//一个月前的时间的毫秒数
                Date date3 = new Date(lastTime);
                SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);//日期格式
                String lastOneMonthNmae = sdf3.format(date3);
                logFile = new File(sdFile + "/mohuanlog" + lastOneMonthNmae + ".txt");//文件名
                if(logFile.exists()) logFile.delete();
            } catch (ParseException e) {
                e.printStackTrace(); }

        } else {
            // A tag's first call goes here. The tag is registered and the recursive call then
            // takes the write branch.
            mTagList.add(tag);
            writeToFile(tag,msg);
        }
    }

	/**
	 * 输出Error信息，当sDebugMode == true时打印
	 */
	public static void e( final String msg )
	{
		e( msg, 2 );
	}

	/**
	 * depth indexes the stack trace: 0 is this method and 1 is its caller. e(String) passes 2
	 * because it adds a frame of its own, so the tag points at whoever called e(String).
	 */
	public static void e( final String msg, int depth )
	{
		// Null or empty messages are dropped without output.
		if ( msg == null || msg.length() == 0 || !sDebugMode )
		{
			return;
		}

		StackTraceElement[] stack = new Exception().getStackTrace();
		StackTraceElement elem = stack[depth];
		String fileName = elem.getFileName();
		String functionName = elem.getMethodName();
		int lineNumber = elem.getLineNumber();
		// The tag looks like "(File.java:42)-->method()".
		Log.e( new StringBuffer().append( "(" ).append( fileName ).append( ":" ).append( lineNumber ).append( ")" ).append( "-->" ).append( functionName ).append( "()" )
				.toString(), msg );
	}
}

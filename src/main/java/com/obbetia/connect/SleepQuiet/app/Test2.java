/*
 * Standalone desktop program that sorts exported image files under a fixed folder into Android
 * density folders. main first creates drawable-hdpi, drawable-xhdpi and drawable-xxhdpi inside
 * that folder. It then walks the tree and moves each file into one of them under a lowercased name
 * with a details prefix. creatDir must run first, because patch both skips and fills the folders
 * it sets.
 */
package com.obbetia.connect.SleepQuiet.app;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Test2 {
static List<String> list = new ArrayList<>();
    static String path;
    static File xxdip;
    static File xhdip;
    static File hdip;

    static {
        path = "C:\\Users\\sampleuser\\Desktop\\呼噜圈V4图片\\assets_止鼾器-单日详情_2017-04-27";
    }

    public static void main(String[] arg) {
        creatDir();
        patch(path);
    }

    /**
     * The density folders are created inside path itself; patch leaves them out of its walk.
     */
    private static void creatDir() {

        File dir=new File(path);

        if (!dir.exists()) {
            dir.mkdirs();
        }
        hdip=new File(dir,"drawable-hdpi");
        hdip.mkdirs();
        xhdip=new File(dir,"drawable-xhdpi");
        xhdip.mkdirs();
        xxdip=new File(dir,"drawable-xxhdpi");
        xxdip.mkdirs();
    }

    private static void patch(String dpath){
        File dir = new File(dpath);
        if (dir.isDirectory()) {
            File files[] = dir.listFiles();
            // Directories are walked depth first, and renameTo moves each file rather than copying
            // it.
            for (File file : files) {
                if (file.equals(hdip) || file.equals(xhdip) || file.equals(xxdip)) continue;
                patch(file.getAbsolutePath());
            }
        }else{
            String fname=dir.getName();
            String name="";
            if (fname.contains("@2x")) {
                name = "details" + fname.replaceAll("@2x", "").toLowerCase();
                dir.renameTo(new File(xhdip, name));
            } else if (fname.contains("@3x")) {
                name = "details" + fname.replaceAll("@3x", "").toLowerCase();
                dir.renameTo(new File(xxdip,name));
            }else if(!fname.contains(".zip")){
                name = "details" + fname.toLowerCase();
                dir.renameTo(new File(hdip,name));
            }
        }
    }




}

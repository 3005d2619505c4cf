/*
 * Base object holding a list of temporary file paths and a user tag; release and finalize both
 * delete every listed file through FileUtils.deleteFile.
 */
package com.lansosdk.box;

import java.util.ArrayList;

/**
 * 基类; <br>
 * <br>
 * 其中保存了使用过程中存储的临时文件列表; <br>
 * 另保存了用户的tag数据,方便一些需求 <br>
 * <p>
 * 内部调用FileUtils.deleteFile函数来删除这些临时文件.
 */
public class LSOObject {

    private ArrayList<String> resources = new ArrayList<String>();

    private Object tag = null;

    public LSOObject() {
        super();
    }



    /**
     * 删除所有临时文件;
     */
    private void releaseResources() {
        if (resources != null) {
            for (String filePath : resources) {
                FileUtils.deleteFile(filePath);
            }
            resources.clear();
            // Nulling the list after clearing turns any later release or finalize into a no-op, so
            // each file is deleted at most once per object.
            resources = null;
        }
    }

    /**
     * GC 系统垃圾回收
     */
    @Override
    public void finalize() throws Throwable {
        super.finalize();
        releaseResources();
    }

    /**
     * 用户保存个人数据的方法
     */
    public Object getTag() {
        return tag;
    }

    /**
     * 子类会重载此方法, 这里作临时文件的删除;<br>
     */
    public void release() {
        releaseResources();
    }

    /**
     * 用户保存个人数据的方法
     */
    public void setTag(Object tag) {
        this.tag = tag;
    }

}

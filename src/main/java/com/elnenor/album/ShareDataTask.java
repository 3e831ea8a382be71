/*
 * Runs on the thread pool and downloads the share image from imageUrl into the temporary
 * imagePath. It then posts a ShareResultTask with the download result to the page's handler, so
 * the share continues on that handler's thread. Its fields carry everything the later share steps
 * read.
 */
package com.elnenor.album;

import cn.garmevio.tianutils.FileUtils3;

class ShareDataTask implements Runnable{
    final ShareUrlHandler handler;
    final String imageUrl;
    final String imagePath;
    final String platform;
    final String text;
    final String title;
    final String link;
    ShareDataTask(ShareUrlHandler handler, String imageUrl, String imagePath, String platform, String text, String title, String link){
        this.handler=handler;
        this.imageUrl=imageUrl;
        this.imagePath=imagePath;
        this.platform=platform;
        this.text=text;
        this.title=title;
        this.link=link;
    }
    @Override
    public void run() {
        FileUtils3 fileUtils = new FileUtils3();
        final FileUtils3.DownloadResult result = fileUtils.download(imageUrl, null, imagePath, null);
        handler.page.handler.post(new ShareResultTask(this,result));
    }
}

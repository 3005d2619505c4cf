/*
 * Under the owner's ResourceHolder lock, deletes the file at the path of each resource the owner
 * holds. When the resource list is null, nothing is deleted.
 */
package com.lansosdk.box;

final class PendingReleaseTask implements Runnable{
    private ResourceHolder owner;

    public PendingReleaseTask(ResourceHolder owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        synchronized(ResourceHolder.getLock(owner)) {
            if(ResourceHolder.getResources(owner) != null) {
                for(int i = 0; i < ResourceHolder.getResources(owner).size(); ++i) {
                    FileUtils.deleteFile(ResourceHolder.getResources(owner).get(i).path);
                }
            }
        }
    }
    
}

/*
 * Keeps the ordered list of drawn layers, plus pending-add and pending-remove lists that take
 * effect together when applyPendingChanges or applyPendingChangesKeep runs before drawing. Nearly
 * every method locks the layers list, which also guards both pending lists; requestRebuild locks
 * the manager object instead, and getLayers takes no lock. In concat mode the layers play end to
 * end in list order. computeTotalDuration gives them start times that overlap by each transition,
 * getLayerAtTime and indexAtTime map a time to a layer, and queueRemove will not leave the list
 * empty. The dirty flag makes the next apply release every current layer.
 */
package com.lansosdk.box;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 图层的管理类, 有三个图层列表，分别为 - 图层列表 (显示中的所有图层) - 待添加列表 (等待添加到画面中的图层) - 待删除列表
 * (等待从画面中删除的图层) 注：任何图层列表的改动，均有同步机制
 * 
 */
public final class LayerManager {

	/**
	 * 普通图层列表
	 */
	private ArrayList<LSOLayer> layers = new ArrayList<LSOLayer>();

	/**
	 * 待添加列表
	 */
	private ArrayList<LSOLayer> pendingAdd = new ArrayList<LSOLayer>();
	/**
	 * 待删除列表
	 */
	private ArrayList<LSOLayer> pendingRemove = new ArrayList<LSOLayer>();

	/**
	 * 图层是否需要全部重建
	 */
	private AtomicBoolean dirtyFlag = new AtomicBoolean(false);

	/**
	 * 是否为拼接模式
	 */
	private boolean concatMode = false;


	/**
	 * The mode is fixed for the manager's lifetime; it controls prepareLayers order, the
	 * queueRemove minimum and whether markDirty has any effect.
	 */
	public LayerManager(boolean isConcatMode) {
		concatMode = isConcatMode;
	}

	/**
	 * Hit test from the end of the list toward the start, so later layers win. For each layer, a
	 * child hit is accepted first, without checking the parent's visibility or touch setting.
	 * Otherwise the layer's own rect counts, inclusive on all four edges, but only if the layer is
	 * visible and touch-enabled. Returns null on an empty list or no match. Example: with rect
	 * x=10 and width=100, x=110 hits while x=110.5 misses.
	 */
	public final LSOLayer findLayerAt(float x, float y) {
		LSOLayer touchLayer = null;
		LSOLayer childTouchLayer = null;
		boolean isInRegion;
		synchronized(layers)
		{
			for (int i = layers.size() - 1; i >= 0; i--) {
				isInRegion = false;
				LSOLayer layer = layers.get(i);
				childTouchLayer = layer.findChildLayerAt(x, y);
				if (childTouchLayer != null) {
					touchLayer = childTouchLayer;
					break;
				}
				LSORect rect = layer.getCurrentRectInView();
				// 在选择区域内
				if (x >= rect.x && x <= (rect.x + rect.width)) {
					if (y >= rect.y && y <= (rect.y + rect.height)) {
						if (layer.isLayerVisible() && layer.getTouchEnable()) {
							isInRegion = true;
						}
					}
				}
				if (isInRegion) {
					touchLayer = layer;
					break;
				}
			}
		}
		return touchLayer;
	}

	/**
	 * 取消所有图层的选择(不论图层是否在选中区域内)
	 */
	public final void deselectAll() {
		synchronized(layers)
		{
			for (LSOLayer layer : layers) {
				layer.setSelected(false);
			}
		}
	}

	/**
	 * 将时间点通知到每个图层.
	 * 
	 * @param compTimeUs
	 *            画面总定位时间点
	 */
	public final void dispatchTime(long compTimeUs) {
		synchronized (layers) {
			for (LSOLayer layer : layers) {
				layer.notifyCompTime(compTimeUs);
			}
		}
	}

	/**
	 * Duplicates, judged by contains, are never appended; layerIndex is not updated here.
	 */
	public final void addLayer(LSOLayer layer) {
		synchronized (layers) {
			if (!layers.contains(layer)) {
				layers.add(layer);
			}
		}
	}

	/**
	 * The index is clamped to 0..size-1 before the layer is removed. Example: with 3 layers and
	 * index 5, the index becomes 2; after removal the size is 2, so add(2) appends the layer at
	 * the end. A layer not in the list is ignored, and updateLayerIndices renumbers everything
	 * afterwards.
	 */
	public final void moveLayer(LSOLayer layer, int index) {
		synchronized (layers) {
			if (layer != null) {
				index = Math.min(Math.max(index, 0), layers.size() - 1);
				if (layers.contains(layer)) {
					layers.remove(layer);
					layers.add(index, layer);
				}
			}
		}
		updateLayerIndices();
	}

	/**
	 * Registers each layer's audio source with its original duration and composition start time;
	 * when the recorder returns no track the layer gets no audio settings, otherwise its cut
	 * range, volume and looping are copied onto the track.
	 */
	public final void applyTimelineTracks(AudioRecorder audioContext) {
		synchronized (layers) {
			for (LSOLayer layer : layers) {
				TimelineTrack track = audioContext.addAudioTrack(layer.getAudioSource(),
						layer.getOriginalDurationUs(),
						layer.getStartTimeOfComp());
				if (track != null) {
					track.setCutTime(layer.getCutStartTimeUs(),
							layer.getCutEndTimeUs());
					track.setVolume(layer.getAudioVolume());
					track.setLooping(layer.isAudioLooping());
				}
			}
		}
	}

	public final void setLayersRunning(boolean isRunning) {
		synchronized (layers) {
			for (LSOLayer layer : layers) {
				if (isRunning) {
					layer.startRunning();
				} else {
					layer.stopRunning();
				}
			}
		}
	}

	/**
	 * Pushes the rotation flag and composition size to every current layer; pending layers are not
	 * included.
	 */
	public final void updateLayerSizes(boolean isRotate, int master_width,
			int master_height) {
		synchronized (layers) {
			for (LSOLayer layer : layers) {
				layer.setRotate(isRotate);
				layer.setCompSize(master_width, master_height);
			}
		}
	}

	/**
	 * Replaces the working sets with any pending changes.
	 *
	 * @return true if the layers have been changed
	 */
	public final boolean applyPendingChanges(EglCore2 eglCore) {
		// Order matters. A dirty flag releases everything and drops pending removals; then queued
		// removals are released; then any pending add replaces the whole list; finally every
		// remaining layer gets prepareDraw with the EGL core, even when nothing changed.
		synchronized (this.layers) {
			boolean layerOrderChanged = false;

			// 如果图层需要全部重建
			boolean isDirty = dirtyFlag.get();
			if (isDirty) {
				// releaseAllLayers takes the same lock again, which Java monitors allow for the
				// thread already holding it.
				releaseAllLayers();
				pendingRemove.clear();
				dirtyFlag.set(false);
				layerOrderChanged = true;
			}

			// 移除待删除，被保存在待删除队列中的图层
			if (pendingRemove.size() > 0) {
				// Walking backward keeps remove(i) from shifting entries not yet visited, and a
				// queued layer is released even if it is no longer in the list.
				for (int i = pendingRemove.size() - 1; i >= 0; i--) {
					LSOLayer layer = pendingRemove.get(i);
					if (layers.contains(layer)) {
						layers.remove(layer);
					}

					layer.releaseLayer();
					pendingRemove.remove(i);

					layerOrderChanged = true;
				}
				pendingRemove.clear();
			}

			// 添加所有待添加队列中的图层
			if (pendingAdd.size() > 0) {
				// Any pending add discards the current list. Example: layers A and B with C
				// pending leaves only C, so callers that need A and B kept use
				// applyPendingChangesKeep.
				releaseAllLayers();
				for (int i = 0; i < pendingAdd.size(); i++) {
					LSOLayer layer = pendingAdd.get(i);
					layer.prepareForAdd();
					// addLayer skips duplicates, so a layer queued twice is prepared twice but
					// added once.
					addLayer(layer);
					layerOrderChanged = true;
				}
				pendingAdd.clear();
			}

			for (LSOLayer layer : layers) {
				layer.prepareDraw(eglCore);
			}

			// True when a dirty rebuild, any removal, or any add took place.
			return layerOrderChanged;
		}
	}

	public final void releaseLayers() {
		synchronized (layers) {
			for (LSOLayer layer : layers) {
				layer.releaseResources();
			}
		}
	}

	/**
	 * Only queues the layer; no duplicate check is made, and the layer reaches the drawn list at
	 * the next apply call.
	 */
	public final void queueAdd(LSOLayer layer) {
		synchronized (layers) {
			pendingAdd.add(layer);
		}
	}

	/**
	 * Inserts at once, with no pending step; an index at or past the size appends, so with 2
	 * layers an index of 5 adds the layer at position 2. An existing layer is left where it is.
	 */
	public final void insertLayer(LSOLayer layer, int index) {
		synchronized (layers) {
			if (!layers.contains(layer)) {
				if (layers.size() > index)
					layers.add(index, layer);
				else
					layers.add(layer);
			}
		}
	}

	/**
	 * Same steps as applyPendingChanges, except pending adds are appended after the existing
	 * layers instead of replacing them: A and B with C pending become A, B, C.
	 */
	public final boolean applyPendingChangesKeep(EglCore2 eglCore) {
		synchronized (this.layers) {
			boolean layerOrderChanged = false;

			// 如果图层需要全部重建
			boolean isDirty = dirtyFlag.get();
			if (isDirty) {
				releaseAllLayers();
				pendingRemove.clear();
				dirtyFlag.set(false);
				layerOrderChanged = true;
			}

			// 移除待删除，被保存在待删除队列中的图层
			if (pendingRemove.size() > 0) {
				for (int i = pendingRemove.size() - 1; i >= 0; i--) {
					LSOLayer layer = pendingRemove.get(i);
					if (layers.contains(layer)) {
						layers.remove(layer);
					}

					layer.releaseLayer();
					pendingRemove.remove(i);

					layerOrderChanged = true;
				}
				pendingRemove.clear();
			}

			// 添加所有待添加队列中的图层, 保留已有图层
			if (pendingAdd.size() > 0) {
				for (int i = 0; i < pendingAdd.size(); i++) {
					LSOLayer layer = pendingAdd.get(i);
					layer.prepareForAdd();
					addLayer(layer);
					layerOrderChanged = true;
				}
				pendingAdd.clear();
			}

			for (LSOLayer layer : layers) {
				layer.prepareDraw(eglCore);
			}

			return layerOrderChanged;
		}
	}

	public final void seekLayersPending(long us) {
		synchronized (layers) {
			for (LSOLayer layer : layers) {
				layer.setPendingSeekTime(us);
			}
		}
	}

	/**
	 * Hidden layers are skipped, so they are not refreshed until they are shown again.
	 */
	public final void refreshVisibleLayers() {
		synchronized (layers) {
			for (LSOLayer layer : layers) {
				if (layer.isLayerVisible()) {
					layer.refresh();
				}
			}
		}
	}

	public final void updateLayersTime(long us) {
		synchronized (layers) {
			for (LSOLayer layer : layers) {
				layer.updateTime(us);
			}
		}
	}

	/**
	 * Null and layers not in the list are ignored. In concat mode, removal is refused when one or
	 * fewer layers would remain outside the pending-remove list. Example: with A and B, where A is
	 * already queued, remaining is 1, so removing B is rejected with an error log.
	 */
	public final void queueRemove(LSOLayer layer) {
		if (layer == null) {
			return;
		}

		synchronized (layers) {
			if (layers.contains(layer)) {
				// Layers already queued for removal do not count as remaining.
				int remaining = 0;
				for (LSOLayer l : layers) {
					if (!pendingRemove.contains(l)) {
						remaining++;
					}
				}
				if (concatMode && remaining <= 1) {
					LSOLog.e("删除图层失败, 拼接图层至少有一个图层");
				} else {
					pendingRemove.add(layer);
				}
			}
		}
	}

	/**
	 * 根据视频时间，来定位当前图层的index
	 */
	public final int indexAtTime(long us) {
		synchronized (layers) {
			// With no layer covering the time, the result is the size of the list. Example: the
			// layer at index 2 starts at 4,000,000 us and lasts 2,000,000, so its midpoint offset
			// is 1,000,000; at 5,500,000 the offset is 1,500,000, past the midpoint, so 3 is
			// returned, and at 4,500,000 the result is 2.
			int index = layers.size();
			LSOLayer layer = getLayerAtTime(us);
			if (layer != null) {
				index = layers.indexOf(layer);

				long midTime = layer.layerDurationUs / 2;
				long offset = us - layer.getStartTimeOfComp();
				if (offset > midTime) {
					index += 1;
				}

				if (index <= 0) {
					index = 0;
				}
			}
			return index;
		}
	}

	/**
	 * Returns the internal list itself, without locking or copying; copyLayers gives a snapshot
	 * instead.
	 */
	public final List<LSOLayer> getLayers() {
		return layers;
	}

	/**
	 * False for null, for a layer not in the list, and for a layer already queued for removal.
	 */
	public final boolean containsActiveLayer(LSOLayer layer) {
		synchronized (layers) {
			if(layer != null)
			{
				if (layers.contains(layer) && !pendingRemove.contains(layer)) {
					return true;
				} else {
					return false;
				}	
			}
		    return false;
		}
	}

	/**
	 * Each layer covers the half-open range from its start to start plus duration, and the first
	 * match in list order wins. Example: A starts at 0 for 3 s and B starts at 2.5 s; at 2.8 s A
	 * is returned, and at exactly 3 s B is returned. No match logs an error and returns null.
	 */
	public final LSOLayer getLayerAtTime(long us) {
		LSOLayer layer = null;
		synchronized (layers) {
			for (LSOLayer l : layers) {
				if (us >= l.getStartTimeOfComp()
						&& us < l.getStartTimeOfComp() + l.layerDurationUs) {
					layer = l;
					break;
				}
			}

			if (layer == null) {
				LSOLog.e("getCurrentConcatLayerByTime error. not found time :" + us);
			}
		}
		return layer;
	}

	public final void prepareLayers() {
		// Concat mode prepares visible layers from last to first; otherwise they are prepared from
		// first to last, and hidden layers are skipped in both modes.
		synchronized (layers) {
			if (concatMode) {
				for (int i = layers.size() - 1; i >= 0; i--) {
					LSOLayer layer = layers.get(i);
					
					if(layer.isLayerVisible()){
						layer.prepare();	
					}
				}
			} else {
				for (LSOLayer layer : layers) {
					
					if(layer.isLayerVisible()){
						layer.prepare();					
					}
					
				}
			}
		}
	}

	public final void updateLayerIndices() {
		// Writes each list position into layerIndex. Among these methods only moveLayer calls this
		// itself, so other changes in order leave stale indices until it runs.
		synchronized (layers) {
			for (int i = 0; i < layers.size(); i++) {
				LSOLayer layer = layers.get(i);
				layer.layerIndex = i;
			}
		}
	}

	/**
	 * 设置图层的动画窗口（转场的有效面积）
	 */
	public final void computeLayerWindows() {
		synchronized (layers) {
			// The first layer's window is its full duration, and each later layer loses the
			// transition length of the layer before it. Example: durations of 5 s and 4 s, with a
			// 1 s transition on the first, give windows of 5 s and 3 s.
			long offset = 0;

			if (layers.size() > 0) {
				LSOLayer firstLayer = layers.get(0);
				firstLayer.windowDurationUs = firstLayer.layerDurationUs;
				offset = firstLayer.transitionDurationUs;
			}

			if (layers.size() > 1) {
				for (int i = 1; i < layers.size(); ++i) {
					LSOLayer layer = layers.get(i);
					layer.windowDurationUs = layer.layerDurationUs - offset;
					offset = layer.transitionDurationUs;
				}
			}
		}
	}

	/**
	 * 为每个图层设置其后一个图层的时长（最后一个图层为0）
	 */
	public final void updateLayerTimings() {
		synchronized (layers) {
			// Walks from the end so each layer receives its right neighbour's duration. Example: A
			// at 3 s, B at 4 s and C at 2 s set A's next duration to 4 s, B's to 2 s and C's to 0,
			// and then every layer is logged.
			LSOLayer rightLayer = null;
			LSOLayer leftLayer = null;

			if (layers.size() > 0) {
				rightLayer = layers.get(layers.size() - 1);
				rightLayer.setNextDisplayDurationUs(0);
			}

			if (layers.size() > 1) {
				for (int i = layers.size() - 2; i >= 0; i--) {
					leftLayer = layers.get(i);
					leftLayer.setNextDisplayDurationUs(rightLayer.layerDurationUs);
					rightLayer = leftLayer;
				}
			}

			for (LSOLayer layer : layers) {
				LSOLog.d("layer index:" + layer.layerIndex + " display us: " + layer.getDisplayDurationUs() + " nextDisplay:" + layer.getNextDisplayDurationUs()
						+" thumbnail:"+layer.getThumbnailDurationUs());
			}
		}

	}

	/**
	 * Null when the list is empty or the first layer is not a MediaLayer2.
	 */
	public final MediaLayer2 getFirstMediaLayer() {
		MediaLayer2 ret = null;
		synchronized (layers) {
			if (layers.size() > 0) {
				LSOLayer layer = layers.get(0);
				if (layer instanceof MediaLayer2)
					ret = (MediaLayer2) layer;
			}
		}
		return ret;
	}

	public final List<LSOLayer> copyLayers() {
		// A new list filled under the lock; the layer objects inside it are shared with the
		// manager.
		List<LSOLayer> layers = null;
		synchronized (this.layers) {
			layers = new ArrayList<LSOLayer>();
			layers.addAll(this.layers);
		}
		return layers;
	}

	public final void releaseAllLayers() {
		// Releases and removes from the end; neither pending list is touched.
		synchronized (this.layers) {
			for (int i = layers.size() - 1; i >= 0; i--) {
				layers.get(i).releaseLayer();
				layers.remove(i);
			}
			layers.clear();
		}
	}

	/**
	 * 释放所有图层列表中的图层,以及等待添加的图层
	 * 
	 * @return boolean 是否曾经有图层被释放
	 */
	public final boolean clearAllLayers() {
		synchronized (this.layers) {
			// The result is computed before anything is released; the pending-remove list is left
			// as it is.
			boolean ret = pendingAdd.size() > 0 || layers.size() > 0;

			if (pendingAdd.size() > 0) {
				for (int i = pendingAdd.size() - 1; i >= 0; i--) {
					pendingAdd.get(i).releaseLayer();
					pendingAdd.remove(i);
				}
				pendingAdd.clear();
			}

			if (layers.size() > 0) {
				for (int i = layers.size() - 1; i >= 0; i--) {
					layers.get(i).releaseLayer();
					layers.remove(i);
				}
				layers.clear();
			}
			return ret;
		}
	}

	// 非拼接模式下，标记图层需要重建
	public final void markDirty() {
		// Ignored in concat mode, while requestRebuild sets the same flag in either mode.
		synchronized (this.layers) {
			if (!concatMode) {
				dirtyFlag.set(true);
			}
		}
	}

	/**
	 * 标记图层需要重建，下次应用变化时会释放所有图层
	 */
	public final void requestRebuild() {
		// Locks the manager object rather than the layers list; the flag itself is atomic.
		synchronized (this) {
			dirtyFlag.set(true);
		}
	}

	/**
	 * 计算所有图层混拼后，得到的实际总时长（去重叠），并设置所有图层的开始时间
	 * 
	 * @return 总时长，单位us
	 */
	public final long computeTotalDuration() {
		// The total is the sum of durations minus the transitions of every layer but the last.
		// Example: durations 5, 4 and 3 s with transitions 1, 0.5 and 2 s give 12 minus 1.5, so
		// 10.5 s. Start times come out as 0, 5 minus 1 = 4, and 9 minus 1.5 = 7.5, so the last
		// layer ends at 10.5.
		long totalOffsetUs = 0;
		long totalDurationUs = 0;
		long translateStartTime = 0;
		synchronized (layers) {

			for (int i = 0; i < layers.size(); i++) {
				LSOLayer l = layers.get(i);
				totalDurationUs += l.layerDurationUs;
				if (i < layers.size() - 1) {
					totalOffsetUs += l.transitionDurationUs;
				}
			}
			totalDurationUs -= totalOffsetUs;

			totalOffsetUs = 0;
			for (final LSOLayer l : layers) {
				long startTime = translateStartTime - totalOffsetUs;
				l.setCompStartTimeUs(startTime);
				translateStartTime += l.layerDurationUs;
				totalOffsetUs += l.transitionDurationUs;
			}
		}

		return totalDurationUs;
	}

	public final void logLayerTimes() {
		// Logs each layer's composition start, duration and transition start at info level, in
		// list order.
		synchronized (layers) {
			for (int i = 0; i < layers.size(); i++) {
				LSOLayer l = layers.get(i);
				LSOLog.i("*   NO." + i + " startTimeOfComp : " + l.getStartTimeOfComp() + " layerDurationUs : "
						+ l.layerDurationUs + " transitionStartTimeOfComp : " + l.getTransitionStartTimeOfComp());
			}
		}
	}
}

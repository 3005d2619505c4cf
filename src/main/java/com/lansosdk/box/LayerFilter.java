/*
 * Renders a layer's texture through a ShaderFilter into an offscreen texture owned by this object
 * and returns that texture's id. render passes the input id straight back when the filter is null,
 * disabled, or timeUS lies outside the filter's start and end. Otherwise it picks or compiles a GL
 * program on first use, reallocates the framebuffer, texture and renderbuffer when the size
 * changes, and draws a quad with the input on texture unit 0. release frees those GL objects and
 * destroys the filter only when canDestroy allows it; all of this needs the thread that owns the
 * GL context.
 */
package com.lansosdk.box;

import android.content.Context;
import android.opengl.GLES20;

import filters.AspectStretchFilter;
import filters.PresetLayerFilter;
import filters.PresetShaderFilter;
import app.filters.ShaderFilter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 叠加层滤镜<br/>
 * 把叠加层的纹理经过滤镜渲染到离屏纹理中,<br/>
 * 并返回该离屏纹理<br/>
 */

public final class LayerFilter {
    /**
     * Full clip-space quad; each vertex pairs with the texture coordinate at the same index, so
     * the input is mapped without flipping.
     */
    private static final float[] VERTEX_COORDS = {
            -1.0f, -1.0f, // 0 bottom left
            1.0f, -1.0f, // 1 bottom right
            -1.0f, 1.0f, // 2 top left
            1.0f, 1.0f, // 3 top right
    };
    private static final float[] TEXTURE_COORDS = {
            0.0f, 0.0f, // 0 bottom left
            1.0f, 0.0f, // 1 bottom right
            0.0f, 1.0f, // 2 top left
            1.0f, 1.0f, // 3 top right
    };
    /**
     * Shared by every instance; the aspect branch resets the position to 0 after reading so later
     * draws start at the first vertex.
     */
    private static final FloatBuffer VERTEX_BUFFER = GlUtil.createFloatBuffer(VERTEX_COORDS);
    private static final FloatBuffer TEXTURE_BUFFER = GlUtil.createFloatBuffer(TEXTURE_COORDS);

    /**
     * Prepended only to generic and AnimatedFilter fragment sources, so those sources must not
     * declare precision or inputImageTexture again, since GLSL rejects a second declaration.
     */
    private final String shaderHeader = "" //
            + "precision mediump float;\n" + "uniform sampler2D inputImageTexture;\n";

    /**
     * -1 means no program has been chosen yet and triggers the setup block in render.
     */
    private int programId;
    private int[] frameBuffers, textures;
    private int[] renderBuffers;
    /**
     * Start at -1 so the first render always allocates its buffers.
     */
    private int width, height;

    private Context context;
    private int vertexCount;
    private FloatBuffer texCoordBuffer, vertexBuffer;
    private int coordsPerVertex;
    private int vertexStride;
    private int texCoordStride;
    private int positionLocation;
    private int texCoordLocation;
    public ShaderFilter filter = null;

	public LayerFilter(Context context, ShaderFilter f) {
        super();
        programId = -1;
        width = -1;
        height = -1;
        this.context = context;
        texCoordBuffer = TEXTURE_BUFFER;
        vertexBuffer = VERTEX_BUFFER;
        coordsPerVertex = 2;
        // Two floats of four bytes each per vertex, giving a stride of 8.
        vertexStride = 8;
        vertexCount = 4;
        texCoordStride = 8;
        this.filter = f;
        // Each LayerFilter retains the filter once; release destroys it only when canDestroy
        // returns true.
        this.filter.usedRetain();
    }

    /**
     * 匹配画面宽高后,给width height.
     *
     * @param w
     * @param h
     * @param textureId
     * @param timeUS
     * @return 返回渲染后的上层纹理id.
     */

    public int render(int w, int h, int textureId,long timeUS) {
        if (filter == null) {
            return textureId;
        }
        if (filter.disableFilter==true) {
            return textureId;
        }
        long start=this.filter.getStartTimeFromLayerUs();
        long end=this.filter.getEndTimeFromLayerUs();
        // Bounds are inclusive; e.g. start 1000000, end 3000000 and timeUS 500000 return the input
        // id unchanged.
        if (start > timeUS  || end < timeUS) {
            return textureId;
        }
        if (programId == -1) {
            if (filter == null) {
                filter = new ShaderFilter();
            }
            // An already initialised filter keeps its own program and is not initialised again.
            if (!filter.isInited()) {
                int pid;
                // The first matching instanceof branch decides how the program is made; a filter
                // matching several types gets the earliest one.
                if(filter instanceof ImageFilter2){
                    pid= LayerShader.vxo1();
                }else if(filter instanceof BlendFilter){
                    pid=LayerShader.vxo2();
                }else if((filter instanceof PresetShaderFilter) || (filter instanceof PresetLayerFilter)){
                    pid=LayerShader.vf1();
                }else if(filter instanceof CropFilter){
                    pid = LayerShader.vf2();
                }else if( filter instanceof TimedFilter){
                    pid=((TimedFilter)filter).createProgram();
                }else{
                    String fragmentShader = shaderHeader + filter.getFragmentShader(); // 这里已经定义过了精度了,所以shader里不需要增加.
                    pid = GlUtil.createProgram(filter.getVertexShader(), fragmentShader);
                }
                
                programId = pid;
                filter.init(programId);
                // On the first render width and height are still -1 here, because the size fields
                // are only updated further down.
                filter.onOutputSizeChanged(width, height);
            } else {
                programId = filter.getProgramId(); 
            }
            
            // Locations are looked up once per chosen program; a uniform missing from the shader
            // yields -1, which later skips its uniform1f.
            positionLocation = GlUtils.getAttribLocation(programId, "position");
            texCoordLocation = GlUtils.getAttribLocation(programId, "inputTextureCoordinate");

            alphaLocation = GLES20.glGetUniformLocation(programId, "alphaPercent");
            redLocation = GLES20.glGetUniformLocation(programId, "redPercent");
            greenLocation = GLES20.glGetUniformLocation(programId, "greenPercent");
            blueLocation = GLES20.glGetUniformLocation(programId, "bluePercent");
        }
        int renderW = w;
        int renderH = h;
        // Example: a render at 720x1280 followed by one at 1080x1920 frees the old framebuffer,
        // texture and renderbuffer and builds new ones.
        if (renderW != width || renderH != height || frameBuffers == null) {
            width = renderW;
            height = renderH;
            releaseBuffers();

            w = width;
            h = height;

            if (frameBuffers != null) {
                GLES20.glDeleteFramebuffers(1, frameBuffers, 0);
                frameBuffers = null;
            }
            if (textures != null) {
                GlUtils.deleteTextures(1, textures);
                textures = null;
            }
            if (renderBuffers != null) {
                GLES20.glDeleteRenderbuffers(1, renderBuffers, 0);
                renderBuffers = null;
            }
            frameBuffers = new int[1];
            textures = new int[1];
            renderBuffers = new int[1];

            GlUtils.genFramebuffers(frameBuffers, 0);
            GlUtils.genRenderbuffers(renderBuffers);
            GlUtils.genTextures(1, textures, 0);

            GlUtils.bindFramebuffer(frameBuffers[0]);

            GlUtils.activeTexture(GLES20.GL_TEXTURE0);
            GlUtils.bindTexture(GLES20.GL_TEXTURE_2D, textures[0]);

            // Null data allocates w by h RGBA storage without pixel contents; the draw below fills
            // it.
            GlUtils.texImage2D(GLES20.GL_RGBA, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);

            // 关联纹理到帧缓冲.
            GlViewport.attachFramebuffer(width, height, textures[0],renderBuffers[0]);
        }

        // Each exit after this bind, including the error return, calls unbindFramebuffer.
        GlViewport.bindFramebuffer(frameBuffers[0]);

        GlViewport.setViewport(width, height);
        FloatBuffer finalBuffer=VERTEX_BUFFER;
        // AspectStretchFilter allocates a new direct buffer on every frame from a copy of the
        // shared quad.
        if(filter!=null && filter instanceof AspectStretchFilter){
            // 按输出的高宽比缩放顶点的y坐标.
            float [] vbo_vertex=new float[8]; 
            VERTEX_BUFFER.position(0);
            VERTEX_BUFFER.get(vbo_vertex);
            VERTEX_BUFFER.position(0);
            
            // Indices 1, 3, 5 and 7 are the y coordinates; for 720x1280 the ratio is about 1.78,
            // so y runs from -1.78 to 1.78 and the quad extends past the clip range, while a wide
            // output shrinks it.
            float ratio=(float)height/width;
            vbo_vertex[1] = vbo_vertex[1]*ratio;
            vbo_vertex[3] = vbo_vertex[3]*ratio;
            vbo_vertex[5] = vbo_vertex[5]*ratio;
            vbo_vertex[7] = vbo_vertex[7]*ratio;
            
            FloatBuffer adjustBuffer = ByteBuffer.allocateDirect(vbo_vertex.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            adjustBuffer.put(vbo_vertex).position(0);
            finalBuffer=adjustBuffer;
        }
        
        int count=vertexCount;
        int posize=coordsPerVertex;
        int pstride=vertexStride;
        FloatBuffer vertexbuffer= finalBuffer;
        FloatBuffer texCoordBuffer=this.texCoordBuffer;
        int tcstride=this.texCoordStride;

        	int renderProgram ;
    		  // A TimedFilter draws itself and skips this class's attribute and uniform setup, yet
    		  // the offscreen texture is still returned.
    		  if(filter!=null && (filter instanceof TimedFilter)) {
        	    	TimedFilter ff=(TimedFilter)filter;
        	    	ff.onCurrentFrameTime(timeUS);
        	    	ff.onOutputSizeChanged(w, h);
        	    	ff.draw();
        	    }else{
        	    	// shader有变化时,重新创建program.
        	    	if(filter!=null && (filter instanceof AnimatedFilter)) {
        	    		AnimatedFilter ff=(AnimatedFilter)filter;
        	    		
        	    		// A new program is built only when a vertex source exists; the old one is
        	    		// deleted unless it is the filter's own, and clearShaderChanged runs
        	    		// either way, so a null source is not retried each frame.
        	    		if(ff.isShaderChanged()){
        	    			String fShader = shaderHeader +
                    		 		ff.getFragmentShaderSource(); 
        	    			if(ff.getVertexShaderSource()!=null){
        	    				int oldProgram=programId;
        	    				programId=GlUtil.createProgram(ff.getVertexShaderSource(), fShader);
        	    				positionLocation = GlUtils.getAttribLocation(programId, "position");
        	    				texCoordLocation = GlUtils.getAttribLocation(programId, "inputTextureCoordinate");
        	    				alphaLocation = GLES20.glGetUniformLocation(programId, "alphaPercent");
        	    				redLocation = GLES20.glGetUniformLocation(programId, "redPercent");
        	    				greenLocation = GLES20.glGetUniformLocation(programId, "greenPercent");
        	    				blueLocation = GLES20.glGetUniformLocation(programId, "bluePercent");
        	    				if(oldProgram!=-1 && oldProgram!=filter.getProgramId()){
        	    					GLES20.glDeleteProgram(oldProgram);
        	    				}
        	    			}
        	    			ff.clearShaderChanged();
        	    		}
        	    	}
            
            	// AnimatedFilter使用本类创建的program id.
            	if(filter!=null && !(filter instanceof AnimatedFilter) ){
            		renderProgram =filter.getProgramId(); 
            	}else{
            		renderProgram=programId; 
            		if(renderProgram==-1){
            			 LSOLog.w("open gl render error code 601");
        	        	 GlViewport.unbindFramebuffer();
        	             return textures[0];
            		}
            	}
            	GlUtils.useProgram(renderProgram);

            	 
                // The percent fields are private and assigned only at declaration, so each uniform
                // the shader declares receives 1.0.
                if(alphaLocation!=-1){
                 	GlUtils.uniform1f(alphaLocation, alphaPercent);
                }
                
                if(redLocation!=-1){
                 	GlUtils.uniform1f(redLocation, redPercent);
                }
                
                if(greenLocation!=-1){
                 	GlUtils.uniform1f(greenLocation, greenPercent);
                }
                
                if(blueLocation!=-1){
                 	GlUtils.uniform1f(blueLocation, bluePercent);
                }
                
               if(filter!=null){
            	   // Runs with the program already bound and before the input texture is bound.
            	   filter.runDrawTasks();
               }
            	GlUtils.activeTexture(GLES20.GL_TEXTURE0);
            	GlUtils
            	.bindTexture(GLES20.GL_TEXTURE_2D, textureId);

            GlUtils.enableVertexAttribArray(positionLocation);
            GLES20.glVertexAttribPointer(positionLocation, posize, GLES20.GL_FLOAT, false,
                    pstride, vertexbuffer); 

          GlUtils.enableVertexAttribArray(texCoordLocation);
            GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false,
                    tcstride, texCoordBuffer);
            
            // Frame time and output size are pushed every frame, and the pre and after hooks
            // bracket the single draw call.
            if(filter!=null){
            	filter.onCurrentFrameTime(timeUS);
            	filter.onOutputSizeChanged(w, h);
            	filter.onDrawArraysPre();
            }
            
            LayerShader.drawArrays(count);
            
            if(filter !=null){
            	filter.onDrawArraysAfter();
            }
            
            // Attributes, texture and program are reset to 0 so the next GL user starts from a
            // cleared state.
            GlUtils.disableVertexAttribArray(positionLocation);
            GlUtils.disableVertexAttribArray(texCoordLocation);
            GlUtils.bindTexture(GLES20.GL_TEXTURE_2D, 0);
            GlUtils.useProgram(0);
        	}
        
        GlViewport.unbindFramebuffer();
        return textures[0];
    }

    /**
     * Arrays are nulled after deletion, so a second call does nothing and the next render
     * reallocates.
     */
    public void releaseBuffers() {
        if (frameBuffers != null) {
            GLES20.glDeleteFramebuffers(1, frameBuffers, 0);
            frameBuffers = null;
        }

        if (textures != null) {
            GlUtils.deleteTextures(1, textures);
            textures = null;
        }

        if (renderBuffers != null) {
            GLES20.glDeleteRenderbuffers(1, renderBuffers, 0);
            renderBuffers = null;
        }

    }

    /**
     * The filter field is nulled even when canDestroy refuses, so later render calls return the
     * input id.
     */
    public void release() {

        releaseBuffers();

        if (filter != null && filter.canDestroy()) {
            filter.onDestroy();
        }
        filter = null;

    }
    /**
     * Each location starts at -1 and stays there when the program lacks the matching uniform.
     */
    private float alphaPercent = 1.0f;
    private int alphaLocation=-1;
    
    private float redPercent = 1.0f;
    private int redLocation=-1;

    private int greenLocation=-1;
    private float greenPercent = 1.0f;

    private float bluePercent = 1.0f;
    private int blueLocation=-1;
}

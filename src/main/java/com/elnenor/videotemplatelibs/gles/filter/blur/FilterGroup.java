/*
 * Makes a list of filters act as one filter: framebuffer setup and release, program setup and
 * output size go first to the group's own base class and then to each member in list order, and
 * renderFrame feeds each member's output texture to the next. Both constructors give the base
 * class null shaders, and onDestroy tears down only the members.
 */
package com.elnenor.videotemplatelibs.gles.filter.blur;

import android.content.Context;

import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

public class FilterGroup extends BaseFilter {
    protected List<BaseFilter> filters;


    public FilterGroup(Context context){
        super(context, null, null);
        filters = new ArrayList<>();
    }

    /**
     * The given list is copied, so later changes to it don't change the chain; a null list makes
     * addAll throw NullPointerException.
     */
    public FilterGroup(Context context,List<BaseFilter> list){
        super(context, null, null);
        filters = new ArrayList<>();
        filters.addAll(list);
    }

    @Override
    public void releaseFramebuffers(){
        super.releaseFramebuffers();

        if(filters != null && filters.size()>0){
            int num = filters.size();
            for(int i = 0; i<num; i++){
                filters.get(i).releaseFramebuffers();
            }
        }
    }

    @Override
    public void initFramebuffer(int width, int height) {
        // Every member gets the same width and height as the group, so each pass in the chain
        // renders at one resolution.
        super.initFramebuffer(width, height);

        if(filters != null && filters.size()>0){
            int num = filters.size();
            for(int i = 0; i<num; i++){
                filters.get(i).initFramebuffer(width,height);
            }
        }
    }

    @Override
    public void initFramebuffers(int width, int height, int num){
        super.initFramebuffers(width, height, num);

        if(filters != null && filters.size()>0){
            int size = filters.size();
            for(int i = 0; i<size; i++){
                filters.get(i).initFramebuffers(width,height, num);
            }
        }
    }

    @Override
    public void initProgram() {
        super.initProgram();
        if(filters != null && filters.size()>0){
            int size = filters.size();
            for(int i = 0; i<size; i++){
                filters.get(i).initProgram();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Calls destroy on each member rather than onDestroy, and makes no super call here.
        if(filters != null && filters.size()>0){
            int size = filters.size();
            for(int i = 0; i<size; i++){
                filters.get(i).destroy();
            }
        }
    }

    @Override
    public void setOutputSize(int width, int height) {
        super.setOutputSize(width,height);
        if(filters != null && filters.size()>0){
            int size = filters.size();
            for(int i = 0; i<size; i++){
                filters.get(i).setOutputSize(width,height);
            }
        }
    }

    @Override
    public int renderFrame(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer, float[] matrix, float[] surfaceTransformMatrix) {
        // With members A then B and input texture 5, A renders texture 5 and returns its output
        // id, which B takes as input; B's output is returned. With no members the input id comes
        // back and nothing is drawn.
        if(filters != null && filters.size()>0){
            int size = filters.size();
            for(int i = 0; i<size; i++){
                textureId = filters.get(i).renderFrame(textureId,vertexBuffer,textureBuffer,matrix,surfaceTransformMatrix);
            }
            return textureId;
        }
        return textureId;
    }

}

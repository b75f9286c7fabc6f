package com.syrovio.guanggao.modle;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class Template {

    @Id(autoincrement = true)
    private Long id;
    private String fileName;
    private String fileImage;
    private String fileIndex;
    private int direction;
    private boolean isCheck;

    public Template(Long id, String fileName, String fileImage, String fileIndex,int direction,boolean isCheck) {
        this.id = id;

        this.fileName = fileName;
        this.fileImage = fileImage;
        this.fileIndex = fileIndex;
        this.direction = direction;
        this.isCheck = isCheck;

    }
    @Generated(hash = 65574630)
    public Template() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }



    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileImage() {
        return this.fileImage;
    }

    public void setFileImage(String fileImage) {
        this.fileImage = fileImage;
    }

    public String getFileIndex() {
        return this.fileIndex;
    }

    public void setFileIndex(String fileIndex) {
        this.fileIndex = fileIndex;
    }

    public boolean getIsCheck() {
        return this.isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    public int getDirection() {
        return this.direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

}

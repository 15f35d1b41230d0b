/*
 * Keeps one named category of inspection images together with a remark shared by the whole group.
 * The list starts with a null placeholder at its end, and both add methods insert before that
 * slot. New items are stamped with the group's category and remark as they are added.
 * getInspectionImageDtls exposes the live list, placeholder included, while getData returns only
 * the non-null items.
 */
package ue.ykx.other.photograph.dao;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.vo.InspectionImageDtlVo;
import ue.core.common.util.UUIDUtils;

public class PhotoDtl {
    private List<InspectionImageDtlVo> inspectionImageDtls;
    private String remarks;
    private String mName;

    /**
     * 构造方法
     */
    public PhotoDtl(String mName) {
        super();
        this.mName = mName;
        this.inspectionImageDtls = new ArrayList<InspectionImageDtlVo>();
        // trailing null entry stays last; new items are inserted before it
        this.inspectionImageDtls.add(null);
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void addInspectionImageDtl(String path){
        // Each item built from a path gets a generated id, is flagged new, and copies whatever
        // remark the group holds at this moment.
        InspectionImageDtlVo inspectionImageDtl = new InspectionImageDtlVo();
        inspectionImageDtl.setId(UUIDUtils.generate());
        inspectionImageDtl.setImageUrl(path);
        inspectionImageDtl.setIsNew(true);
        inspectionImageDtl.setRemark(this.remarks);
        inspectionImageDtl.setCategoryName(this.mName);
        // Inserting at size minus one keeps the null last; with [a, null], size 2 gives index 1
        // and the list becomes [a, b, null].
        this.inspectionImageDtls.add(this.inspectionImageDtls.size() -1, inspectionImageDtl);
    }

    public void addInspectionImageDtl(InspectionImageDtlVo AddInspectionImageDtl){
        if(AddInspectionImageDtl!=null){
            // Only the first item added while no remark is set donates its remark to the group;
            // later items, or any item once a remark exists, are overwritten with this group's
            // remark. Every item takes the group's category.
            if(StringUtils.isEmpty(this.remarks)&&this.inspectionImageDtls.size() == 1){
                this.remarks =  AddInspectionImageDtl.getRemark();
            }else{
                AddInspectionImageDtl.setRemark(this.remarks);
            }
            AddInspectionImageDtl.setCategoryName(this.mName);
            this.inspectionImageDtls.add(this.inspectionImageDtls.size() -1, AddInspectionImageDtl);
        }

    }


    public List<InspectionImageDtlVo> getInspectionImageDtls() {
        // This is the live list, so its indexes, which include the trailing null, are the
        // positions removeInspectionImageDtl expects.
        return this.inspectionImageDtls;
    }

    public List<InspectionImageDtlVo> getData() {
        // Changes to this filtered copy do not alter the group's own list.
        List<InspectionImageDtlVo> dataInspectionImageDtls = new ArrayList<InspectionImageDtlVo>();
        for(InspectionImageDtlVo inspectionImageDtl:this.inspectionImageDtls){
            if(inspectionImageDtl!=null){
                dataInspectionImageDtls.add(inspectionImageDtl);
            }
        }
        return dataInspectionImageDtls;
    }

    public void removeInspectionImageDtl(int position){
        // An index outside the list makes ArrayList throw IndexOutOfBoundsException.
        this.inspectionImageDtls.remove(position);
    }

    public void setRemarks(String remarks) {
        // Null slots are skipped while updating items; storing the field afterwards makes later
        // adds pick up this remark.
        for(InspectionImageDtlVo inspectionImageDtl : this.inspectionImageDtls){
            if(inspectionImageDtl!=null){
                inspectionImageDtl.setRemark(remarks);
            }
        }
        this.remarks = remarks;
    }

    public String getRemarks() {
        return this.remarks;
    }
}

/*
 * One pet entry. Every field except pet_id is a String, including add_time and the is_private
 * flag.
 */
package com.elnenor.socialitylib.bean.mine;

import java.io.Serializable;

/**
 * 描述：宠物类
 */

public class EditPetList implements Serializable {
    public String pet_type_id;
    public String pet_name;
    public int pet_id;
    public String add_time;
    public String admin_user_id;
    public String is_private;
}

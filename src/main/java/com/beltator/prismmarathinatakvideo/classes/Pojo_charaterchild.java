package com.beltator.prismmarathinatakvideo.classes;

import java.io.Serializable;

/**
 * One child entry of a Pojo_chracerdata.
 */
public class Pojo_charaterchild implements Serializable {
}

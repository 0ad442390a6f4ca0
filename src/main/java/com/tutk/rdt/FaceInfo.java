package com.tutk.rdt;

/**
 * One entry of a face list downloaded over RDT. The download path hands listeners no parsed
 * entries yet, so the type carries no fields.
 */
public class FaceInfo {
}

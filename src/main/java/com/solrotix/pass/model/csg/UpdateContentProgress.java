/*
 * Response with no fields beyond the inherited Fault and its accessors.
 */
package com.solrotix.pass.model.csg;

public class UpdateContentProgress extends BaseContentDirectResponse{
}

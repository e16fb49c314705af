package com.ellerix.park.service.freespace;

/**
 * Keeps a park's free-space count as cars enter and leave, by the whole park or by its regions.
 */
public interface UpdateFreeSpaceService {

    /**
     * Adds num (negative on entry) to the free space of the region, or of the park.
     */
    void addFreeSpace(Long parkId, Long regionId, int num);

    /**
     * Recounts the free space of the region, or of the park, from the cars in it.
     */
    void syncFreeSpace(Long parkId, Long regionId);

    /**
     * Recounts the free space of the whole park.
     */
    void resetFreeSpace(Long parkId);
}

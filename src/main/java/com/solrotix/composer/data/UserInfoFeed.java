package com.solrotix.composer.data;

/**
 * Reply of the user info endpoint, mapped by Jackson through EspnDataModule. No field of it is
 * read in this code base yet, and the mapper skips the properties a model lacks, so it maps any
 * reply; add the fields here as callers start to read them.
 */
public class UserInfoFeed {
}

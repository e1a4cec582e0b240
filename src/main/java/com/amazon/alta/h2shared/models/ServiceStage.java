package com.amazon.alta.h2shared.models;

/**
 * Stages of the household service; see ServiceEndpoint for the hosts of each.
 */
public enum ServiceStage {
    BETA,
    GAMMA,
    PROD
}

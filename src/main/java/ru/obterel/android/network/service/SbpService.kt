package ru.obterel.android.network.service

/**
 * The SBP (fast payments) QR service. No job of the app calls it yet.
 */
interface SbpService

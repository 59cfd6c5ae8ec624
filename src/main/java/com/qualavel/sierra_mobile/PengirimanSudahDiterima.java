package com.qualavel.sierra_mobile;

/** Started by the app; its screen is written with the job that uses it. */
public class PengirimanSudahDiterima extends Module {
}

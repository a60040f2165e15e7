package com.selveto.yicai.utils;

public class LiveDataUtils {
}

CMakeFiles/vkspy.dir/jni_main.cpp.o: /work/main/src/main/cpp/jni_main.cpp \
 /usr/include/stdc-predef.h

file(REMOVE_RECURSE
  "/work/main/target/native/libvkspy.pdb"
  "/work/main/target/native/libvkspy.so"
  "CMakeFiles/vkspy.dir/jni_main.cpp.o"
  "CMakeFiles/vkspy.dir/jni_main.cpp.o.d"
)

# Per-language clean rules from dependency scanning.
foreach(lang CXX)
  include(CMakeFiles/vkspy.dir/cmake_clean_${lang}.cmake OPTIONAL)
endforeach()

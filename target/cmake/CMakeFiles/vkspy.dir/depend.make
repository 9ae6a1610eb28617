# Empty dependencies file for vkspy.
# This may be replaced when dependencies are built.
